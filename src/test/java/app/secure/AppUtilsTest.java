/*
 * Robolectric tests for the static helpers in AppUtils: JSON getters that fall back to a default,
 * date parsing and formatting, whole-day arithmetic, and hex colour parsing. Each test calls the
 * helpers directly and compares the results with hand-built values, so no app state is involved.
 */
package app.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void jsonGettersFallBackOnMissingNullAndUnparsableValues() throws Exception {
        JSONObject row = new JSONObject("{\"Text1\":\"Hallo\",\"typ\":\"-2\",\"badge\":3,\"url\":null,\"KeinKunde\":\"\"}");

        assertEquals("Hallo", AppUtils.getJsonString(row, "Text1", ""));
        // A numeric value comes back in its string form. A JSON null yields the default, as do a
        // missing key and a null object.
        assertEquals("3", AppUtils.getJsonString(row, "badge", ""));
        assertEquals("-", AppUtils.getJsonString(row, "url", "-"));
        assertEquals("-", AppUtils.getJsonString(row, "Text2", "-"));
        assertEquals("-", AppUtils.getJsonString(null, "Text1", "-"));
        // A numeric string is parsed with its sign, while a value that does not parse as an int
        // gives the default.
        assertEquals(-2, AppUtils.getJsonInt(row, "typ", 0));
        assertEquals(7, AppUtils.getJsonInt(row, "Text1", 7));
        // An empty string is treated like a missing value here, so the default is returned.
        assertEquals("false", AppUtils.getJsonStringOrDefault(row, "KeinKunde", "false"));
    }

    @Test
    public void datesParseFormatAndShiftByWholeDays() {
        Date d = AppUtils.parseDate("20240329", "yyyyMMdd");
        assertEquals("29.03.2024", AppUtils.formatDateDefault(d, "dd.MM.yyyy"));
        // Empty input gives null rather than an exception.
        assertNull(AppUtils.parseDate("", "yyyyMMdd"));

        // across the change to summer time, and back to midnight
        Date later = AppUtils.addDaysAtMidnight(AppUtils.parseDate("202403301530", "yyyyMMddHHmm"), 2);
        // The result lands exactly at midnight two days on, even across the clock change, so the
        // shift counts whole days and not 48 hours.
        assertEquals("202404010000", AppUtils.formatDateDefault(later, "yyyyMMddHHmm"));

        // the screens shift a Monday..Sunday range by |daysBetween(from, to) - 1| days: one week
        Date monday = AppUtils.getCurrentWeekMonday();
        Calendar c = Calendar.getInstance(Locale.GERMAN);
        c.setTime(monday);
        assertEquals(Calendar.MONDAY, c.get(Calendar.DAY_OF_WEEK));
        assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
        Date sunday = AppUtils.addDaysAtMidnight(monday, 6);
        // The two dates are six days apart, so for the shift formula to give 7, daysBetween must
        // return 8 or -6.
        assertEquals(7, Math.abs(AppUtils.daysBetween(monday, sunday) - 1));
        // The month is passed zero-based, as read from the Calendar, and the rebuilt date must be
        // the same instant as the Monday.
        assertEquals(monday, AppUtils.createDateAtMidnight(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
    }

    @Test
    public void coloursParseHexAndFallBack() {
        assertEquals(Color.rgb(0x12, 0x34, 0x56), AppUtils.parseHexColor("#123456"));
        // A bare '#' cannot be parsed, so the fallback hex string is parsed instead.
        assertEquals(Color.BLACK, AppUtils.parseHexColorOr("#", "#000000"));
        assertEquals(Color.rgb(0xff, 0, 0), AppUtils.parseHexColorOr("#ff0000", "#000000"));
    }
}
