/*
 * Robolectric tests of the DatePicker activity in "time" mode. The intent gives the initial day as
 * yyyyMMdd text, the mode and a tag. Pressing picker_next finishes with RESULT_OK and an intent
 * that echoes tag and type and carries the chosen Calendar under "result". One test sets the time
 * first; the other confirms without touching the picker.
 */
package selronor.randstad.com.selronor.view_components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TimePicker;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import selronor.randstad.com.selronor.R;

@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {

    @Test
    public void timeModeReturnsTheChosenTimeOnTheGivenDay() {
        // "20240315" read as yyyyMMdd is 15 March 2024, which is why the day of month expected in
        // the result is 15.
        Intent intent = new Intent().putExtra("viewID", 7).putExtra("initDate", "20240315")
                .putExtra("type", "time").putExtra("tag", "bis");
        // setup() drives the activity through create, start and resume, so its views exist before
        // findViewById.
        DatePicker picker = Robolectric.buildActivity(DatePicker.class, intent).setup().get();

        TimePicker timePicker = picker.findViewById(R.id.time_picker);
        timePicker.setHour(17);
        timePicker.setMinute(45);
        picker.findViewById(R.id.picker_next).performClick();

        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("bis", result.getStringExtra("tag"));
        assertEquals("time", result.getStringExtra("type"));
        // The result travels as a Serializable extra, so it is read back with getSerializableExtra
        // and cast to Calendar.
        Calendar chosen = (Calendar) result.getSerializableExtra("result");
        assertEquals(15, chosen.get(Calendar.DAY_OF_MONTH));
        assertEquals(17, chosen.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, chosen.get(Calendar.MINUTE));
    }

    @Test
    public void timeModeConfirmedUntouchedReturnsTheShownTime() {
        Intent intent = new Intent().putExtra("initDate", "20240315").putExtra("type", "time").putExtra("tag", "bis");
        DatePicker picker = Robolectric.buildActivity(DatePicker.class, intent).setup().get();
        TimePicker timePicker = picker.findViewById(R.id.time_picker);
        picker.findViewById(R.id.picker_next).performClick();

        Calendar chosen = (Calendar) shadowOf(picker).getResultIntent().getSerializableExtra("result");
        // The expected value is whatever the untouched picker shows. Hour and minute are joined
        // with ":" so one assertion compares both, e.g. "9:5" against "9:5".
        assertEquals(timePicker.getHour() + ":" + timePicker.getMinute(), chosen.get(Calendar.HOUR_OF_DAY) + ":" + chosen.get(Calendar.MINUTE));
    }
}
