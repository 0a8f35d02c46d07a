/*
 * True only when external storage is mounted read-write; read-only mounting gives false.
 */
package selronor.randstad.com.selronor.classes;

import android.os.Environment;

public abstract class StorageHelper {
    public static boolean isExternalStorageReadableAndWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
