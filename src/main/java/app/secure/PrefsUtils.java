/*
 * Wraps one private SharedPreferences file with typed getters and setters, plus named accessors
 * for a culture code and a login flag. Writes use synchronous commit.
 */
package app.secure;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsUtils {

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context ctx){
        return getPrefs(ctx).edit();
    }

    public static boolean getBoolean(String key, boolean defaultVal, Context context){
        return getPrefs(context).getBoolean(key, defaultVal);
    }

    public static void putBoolean(String key, boolean val, Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, val);

        boolean isCommited = false;

        // commit returns false when the write to disk fails. The loop retries the same editor
        // until it succeeds, blocking the caller for as long as writes keep failing.
        while (!isCommited) {
            isCommited = editor.commit();
        }
    }

    public static String getString(String key, String defaultVal, Context context) {
        return getPrefs(context).getString(key, defaultVal);
    }


    public static void putString(String key, String val, Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, val);

        boolean isCommited = false;

        while (!isCommited) {
            isCommited = editor.commit();
        }
    }

    public static void setCultureCode(Context context, String cultureCode) {
        putString("CultureCode", cultureCode, context);
    }

    public static String getCultureCode(Context context) {
        String defaultCultureCode = "de-DE";
        // "de-DE" is returned until setCultureCode has stored a value.
        return getString("CultureCode", defaultCultureCode, context);
    }

    public static void setHandleAuth0Login(Context context, boolean value) {
        putBoolean("HandleAuth0Login", value, context);
    }

    public static boolean getHandleAuth0Login(Context context) {
        // Defaults to false when the flag has never been stored.
        return getBoolean("HandleAuth0Login",false, context);
    }

}
