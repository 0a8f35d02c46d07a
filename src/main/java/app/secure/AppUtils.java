/*
 * Static helpers shared by the screens: JSON reads that tolerate null, German-locale date
 * arithmetic on Calendar, colour and drawable lookups, image scaling, Base64 and SHA-256 text
 * encoding, the server URL per environment, restoring the drawer toggle, and alert dialogs. The
 * date helpers build on createDateTime and addDaysAtMidnight. The dialog helpers all end in
 * showAlertDialog. Shared state is read from and written to ThisApplication.sessionManager (brand,
 * base URL) and to the static drawer fields of AppState and MainActivity.
 */
package app.secure;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;

import selronor.randstad.com.selronor.MainActivity;
import selronor.randstad.com.selronor.global.ThisApplication;

public abstract class AppUtils {

    /** Preference removed at sign-out: the time of the last failed login. */
    public static final String falseLoginTimeKey = "falseLoginTime";

    /**
     * 86,400,000 ms; daysBetween divides a midnight-to-midnight difference by it.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /**
     * Upper bound in pixels for the longer side in downscaleImage.
     */
    private static final int MAX_IMAGE_SIDE = 1280;

    //region JSON

    public static String getJsonString(JSONObject obj, String key, String defaultVal) {
        // isNull is true both for a missing key and for an explicit JSON null. Either case returns
        // defaultVal, so the text "null" that optString would give for a JSON null never comes
        // back.
        if (obj == null || key == null || obj.isNull(key)) return defaultVal;
        return obj.optString(key, defaultVal);
    }

    public static String getJsonStringOrDefault(JSONObject obj, String key, String defaultVal) {
        // An empty string stored under the key also falls back: {"a":""} read with key "a" returns
        // defaultVal.
        String value = getJsonString(obj, key, defaultVal);
        return value.isEmpty() ? defaultVal : value;
    }

    public static int getJsonInt(JSONObject obj, String key, int defaultVal) {
        if (obj == null || key == null || obj.isNull(key)) return defaultVal;
        // optInt also converts numeric strings ("42" gives 42); a value that cannot be read as a
        // number gives defaultVal.
        return obj.optInt(key, defaultVal);
    }

    //endregion

    //region Dates

    public static Date parseDate(String value, String pattern) {
        try {
            // Any failure, such as text that does not match the pattern or a null argument, is
            // caught and returns null, so callers must check for null.
            return new SimpleDateFormat(pattern, Locale.GERMAN).parse(value);
        } catch (Exception e) {
            return null;
        }
    }

    public static String formatDateDefault(Date date, String pattern) {
        // Always uses German names for months and weekdays, whatever the user's language;
        // formatDate uses the chosen locale.
        return new SimpleDateFormat(pattern, Locale.GERMAN).format(date);
    }

    /** Formats in the language the user chose (CultureCode). */
    public static String formatDate(Date date, String pattern, Context context) {
        return new SimpleDateFormat(pattern, PortalUtils.getLocale(context)).format(date);
    }

    public static String getFormattedToday(Context context) {
        // "EEEE" gives the full weekday name in the user's locale, followed by the day, month and
        // year with dots.
        return formatDate(new Date(), "EEEE dd.MM.yyyy", context);
    }

    public static String getGermanMonthName(int month) {
        // month is 0-based, like Calendar.MONTH: 0 gives the German name of January.
        return new DateFormatSymbols(Locale.GERMAN).getMonths()[month];
    }

    /** Calendar month numbering (0 = January). */
    public static Date createDateAtMidnight(int year, int month, int day) {
        return createDateTime(year, month, day, 0, 0, 0);
    }

    public static Date createDateTime(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance(Locale.GERMAN);
        // clear() also resets the milliseconds, which set() does not touch. Without it the current
        // time's milliseconds would remain, and two calls with the same arguments would give
        // unequal Dates.
        c.clear();
        // Calendar is lenient here, so values out of range roll over: day 32 of month 0 becomes
        // the first day of month 1.
        c.set(year, month, day, hour, minute, second);
        return c.getTime();
    }

    public static Date addDaysAtMidnight(Date date, int days) {
        Calendar c = Calendar.getInstance(Locale.GERMAN);
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        // Building the result again from year, month and day drops the time of day. Adding 0 days
        // therefore just truncates a Date to midnight; daysBetween and getCurrentWeekMonday use it
        // that way.
        return createDateAtMidnight(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /** Whole days from {@code second} to {@code first}: negative when first is the earlier date. */
    public static long daysBetween(Date first, Date second) {
        // Rounding absorbs days of 23 or 25 hours at daylight-saving changes. Three days across
        // the spring change are 71 hours, or 2.958 days, which rounds to 3.
        return Math.round((addDaysAtMidnight(first, 0).getTime() - addDaysAtMidnight(second, 0).getTime()) / (double) DAY_MS);
    }

    /** Monday of the current week, 00:00. */
    public static Date getCurrentWeekMonday() {
        Date monday = getCurrentWeekMondayNow();
        return addDaysAtMidnight(monday, 0);
    }

    /** Monday of the current week at the current time of day. */
    public static Date getCurrentWeekMondayNow() {
        Calendar c = Calendar.getInstance(Locale.GERMAN);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Monday (2) gives offset 0, Tuesday (3)
        // gives 1, and Sunday (1) gives 6, so a Sunday counts as the end of the week that began
        // six days earlier.
        int offset = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -offset);
        return c.getTime();
    }

    //endregion

    //region Colours, drawables, sizes

    public static int parseHexColor(String color) {
        // Throws IllegalArgumentException for text that Color.parseColor cannot read, such as a
        // missing "#".
        return Color.parseColor(color);
    }

    public static int parseHexColorOr(String color, String fallback) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            // The fallback is parsed without a catch, so an unreadable fallback still throws.
            return Color.parseColor(fallback);
        }
    }

    /** The drawable of that name (res/drawable/&lt;name&gt;), 0 when there is none. */
    public static int getDrawableId(String name, Context context) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static Drawable getDrawable(String name, Context context) {
        int id = getDrawableId(name, context);
        // The id 0 check returns null instead of passing resource 0 to ContextCompat.
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }

    /** The brand layout of the selected branch ("masterbrand", "operational", "professional"). */
    public static String getThemeName(Context context) {
        // Set from SelectedNavigation.BrandLayout by PortalUtils.applyLoginData; it is
        // "masterbrand" until a login sets it.
        return ThisApplication.sessionManager.brand;
    }

    public static int dpToPx(int dp, Context context) {
        // At density 2.75, 16 dp gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static Bitmap decodeBase64Bitmap(String data) {
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        // decodeByteArray returns null when the decoded bytes are not an image; Base64.decode
        // throws IllegalArgumentException on malformed input.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Scales a photo down to at most MAX_IMAGE_SIDE pixels per side, as JPEG; other data stays as it is. */
    public static byte[] downscaleImage(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Data that BitmapFactory cannot decode is returned unchanged.
        if (bitmap == null) return data;
        // A 4000×3000 photo gives a scale of 1280/4000 = 0.32 and is scaled to 1280×960. An
        // 800×600 image keeps scale 1 and its size.
        float scale = Math.min(1f, (float) MAX_IMAGE_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Every decodable image is re-encoded as JPEG at quality 80, including ones that needed no
        // scaling, so PNG transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    //endregion

    //region Text

    public static String encodeUrlBase64String(String text) {
        // URL_SAFE writes '-' and '_' instead of '+' and '/'; NO_WRAP leaves out line breaks, and
        // '=' padding is kept.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String toBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String sha256Hex(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // %02x applied to a Byte prints negative values as two unsigned hex digits (-1 gives
            // "ff"), so the result is always 64 lowercase characters.
            for (byte b : hash) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isLatin1Text(String text) {
        // True when every character lies in U+0000 to U+00FF: "ä" passes, while "€" does not.
        return StandardCharsets.ISO_8859_1.newEncoder().canEncode(text);
    }

    public static ArrayList<String> extractUrls(String text) {
        ArrayList<String> urls = new ArrayList<>();
        // Patterns.WEB_URL also matches addresses written without a scheme; each match is added in
        // the order it appears in the text.
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) urls.add(m.group());
        return urls;
    }

    public static String getMimeType(String fileName) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(fileName);
        // Lowercasing the extension lets "PHOTO.JPG" find image/jpeg. An empty or unknown
        // extension leads to application/octet-stream.
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        return type == null ? "application/octet-stream" : type;
    }

    public static String getPreference(Context context, String key, String defaultVal) {
        // Same preferences file that PortalUtils uses for the session and login data.
        return context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE).getString(key, defaultVal);
    }

    //endregion

    //region Server, drawer

    /** Base URL of an environment: 0 production, 1 test, 4 training; anything else production. */
    public static void setServerUrl(int environment, Context context) {
        String url;
        switch (environment) {
            case 1:
                url = "https://apptest.portal-test.example";
                break;
            case 4:
                url = "https://appschulung.portal-test.example";
                break;
            default:
                url = "https://app3.portal.example";
                break;
        }
        // Only the stored URL changes: getBaseUrl still prefers a non-empty portal.url system
        // property, and sessionManager.environment is left as it is.
        ThisApplication.sessionManager.setBaseUrl(url);
    }

    /** Gives the drawer back its toggle (after a screen opened from a home tile showed a back button): the menu button opens and closes it. */
    public static void setupDrawerToggle() {
        if (AppState.drawerLayout != null)
            AppState.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        if (AppState.drawerToggle != null) {
            AppState.drawerToggle.setDrawerIndicatorEnabled(true);
            AppState.drawerToggle.syncState();
        }
        // The listener reads AppState.drawerLayout when clicked, not when it is set up, so it
        // follows a later replacement of the drawer.
        View.OnClickListener toggle = new View.OnClickListener() {
            public void onClick(View v) {
                if (AppState.drawerLayout.isDrawerOpen(GravityCompat.START)) AppState.drawerLayout.closeDrawer(GravityCompat.START);
                else AppState.drawerLayout.openDrawer(GravityCompat.START);
            }
        };
        // The menu button and the title area get the same listener, so a tap on either one toggles
        // the drawer.
        if (MainActivity.menuButton != null) MainActivity.menuButton.setOnClickListener(toggle);
        if (MainActivity.titleContainer != null) MainActivity.titleContainer.setOnClickListener(toggle);
    }

    //endregion

    //region Dialogs

    /** Message with a positive button and, when its title is not empty, a negative one. */
    public static void showAlertDialog(Context context, String text, String title, String positiveText, String negativeText,
                                       int icon, boolean cancelable, DialogInterface.OnClickListener positive,
                                       DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(text)
                .setTitle(title)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, positive);
        // A negative button is added only for a non-null, non-empty negativeText. The one-button
        // variants below pass "" to leave it out.
        if (negativeText != null && !negativeText.isEmpty()) builder.setNegativeButton(negativeText, negative);
        // Icon 0 means no icon.
        if (icon != 0) builder.setIcon(icon);
        builder.show();
    }

    /** Confirmation with one button. */
    public static void showConfirmDialog(Context context, String text, String title, String buttonText, int icon,
                                         boolean cancelable, DialogInterface.OnClickListener listener) {
        // "" as negativeText and a null negative listener leave a single button.
        showAlertDialog(context, text, title, buttonText, "", icon, cancelable, listener, null);
    }

    /** Confirmation: cancelText on the negative button, confirmText (with onConfirm) on the positive one. */
    public static void showConfirmDialog(Context context, String text, String title, String cancelText, String confirmText,
                                         int icon, boolean cancelable, DialogInterface.OnClickListener onConfirm,
                                         DialogInterface.OnClickListener onCancel) {
        // The argument order is swapped on purpose: cancelText, which comes first in the
        // signature, becomes the negative button, and confirmText becomes the positive one.
        showAlertDialog(context, text, title, confirmText, cancelText, icon, cancelable, onConfirm, onCancel);
    }

    public static void showMessageDialog(Context context, String text, String title, String buttonText, int icon, boolean cancelable) {
        // With null listeners the button only closes the dialog.
        showAlertDialog(context, text, title, buttonText, "", icon, cancelable, null, null);
    }

    //endregion
}
