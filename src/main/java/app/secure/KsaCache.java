/*
 * Caches one integer in memory, backed by SecureStore under "KSA". The first read loads it, or
 * stores and returns 0 if absent. A set updates store and cache together, and null deletes the
 * row.
 */
package app.secure;

import android.content.Context;

public abstract class KsaCache {
    private static Integer ksaValue = null;

    public static Integer getKsaValue(Context context) {
        if (ksaValue == null) {
            if (SecureStore.hasKey(context, "KSA"))
                ksaValue = SecureStore.getInt(context, "KSA", 0);
            else {
                ksaValue = 0;
                setKsaValue(context, 0);
            }
        }

        return ksaValue;
    }

    public static void setKsaValue(Context context, Integer value) {
        if (value == null)
            SecureStore.deleteValue(context, "KSA");
        else
            SecureStore.putInt(context, "KSA", value);

        ksaValue = value;
    }
}
