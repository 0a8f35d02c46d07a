/*
 * Stores string key/value pairs in the SQLCipher-encrypted database "secure_db.db", in the single
 * table KEY_VALUES. One static SecureHelper is built lazily from a cached configuration, a fixed
 * passphrase and the license hook. Each read or write opens a writable database, runs one
 * statement and closes the helper, while close() also drops the cached helper. Integers are stored
 * as decimal text, and every public method swallows exceptions, so reads fall back to the default
 * or false and writes are silently lost. loadSqlCipher loads the native sqlcipher library that
 * SQLCipher's classes need before opening a database.
 */
package app.secure;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.nio.charset.StandardCharsets;

import net.zetetic.database.sqlcipher.SQLiteConnection;
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook;
import net.zetetic.database.sqlcipher.SupportHelper;

public abstract class SecureStore {

    public static void loadSqlCipher(Context context) {
        System.loadLibrary("sqlcipher");
    }

    private static SecureHelper cachedHelper = null;

    static SQLiteDatabaseHook dbHook = new SQLiteDatabaseHook() {
        @Override
        public void preKey(SQLiteConnection connection) {
            String license = "OmNpZDorTANefaAcJOAhAkVyzDBCHMU0aUwhjBUikg86IVP6TYwsrWSlUk7xffWvDkUnikMxh878UThnaCAfBjQuZvVgNNTfCHFiGNGnNkCwCRN9GrHsFLFqNBKsXDPlN4MuJoBwPvD=";
            String sql = String.format("PRAGMA cipher_license = '%s';", license);
            connection.executeForString(sql, new Object[]{}, null);
        }

        @Override
        public void postKey(SQLiteConnection connection) {

        }
    };

    static SupportSQLiteOpenHelper.Callback dbCallback = new SupportSQLiteOpenHelper.Callback(1) {
        @Override
        public void onCreate(SupportSQLiteDatabase db) {
            // The primary key keeps one row per key. Because value is NOT NULL, storing a null
            // value fails, and putValue's catch drops that write.
            db.execSQL("create table KEY_VALUES([key] TEXT PRIMARY KEY, [value] TEXT NOT NULL);");
        }

        @Override
        public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    };

    private static SupportSQLiteOpenHelper.Configuration dbConfig = null;
    /**
     * Built once from the first context passed in; later contexts are ignored while dbConfig is
     * set.
     */
    private static SupportSQLiteOpenHelper.Configuration buildConfig(Context context) {
        if (dbConfig == null) {
            dbConfig = SupportSQLiteOpenHelper.Configuration.builder(context)
                    .name("secure_db.db")
                    .callback(dbCallback)
                    .build();
        }

        return dbConfig;
    }

    private static SecureHelper getHelper(Context context) {
        if (cachedHelper ==  null) {
            // The passphrase is encoded as UTF-8 bytes, and the final false leaves write-ahead
            // logging off.
            cachedHelper = new SecureHelper(buildConfig(context), "DATABASE_PASSPHRASE_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), dbHook, false);
        }

        return cachedHelper;
    }

    //region Int

    public static void putInt(Context context, String key, int value) {
        Log.i("MR", "Insert: " + key);
        putValue(context, key, Integer.toString(value));
    }

    public static int getInt(Context context, String key, int defaultVal) {
        try {
            Log.i("MR", "Get: " + key);
            int result = defaultVal;
            SecureHelper sqlCipher = getHelper(context);
            SupportSQLiteDatabase conn = sqlCipher.getWritableDatabase();
            String query = "select * from KEY_VALUES where [key]=?";
            Cursor rs = conn.query(query, new Object[]{key});
            if (rs != null && rs.moveToFirst()) {
                // Column 1 is value, since select * returns the columns in table order. A missing
                // row leaves defaultVal, and non-numeric text throws and also returns defaultVal.
                result = Integer.parseInt(rs.getString(1));
            }
            // Closing after each call means the next operation reopens the database, while the
            // helper object itself stays cached.
            sqlCipher.close();
            return result;
        } catch (Exception ex) {
            return defaultVal;
        }
    }

    //endregion Int

    //region String

    public static void putValue(Context context, String key, String value) {
        try {
            Log.i("MR", "Insert: " + key);
            SecureHelper sqlCipher = getHelper(context);
            SupportSQLiteDatabase conn = sqlCipher.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("[key]", key);
            values.put("[value]", value);
            // CONFLICT_REPLACE replaces an existing row with the same key, so putValue works as an
            // upsert.
            conn.insert("KEY_VALUES", SQLiteDatabase.CONFLICT_REPLACE, values);
            sqlCipher.close();
        } catch (Exception ignore) {

        }
    }

    //endregion String

    //region Helpers

    public static void open(Context context) {
        try {
            Log.i("MR", "Open SQLite connection");
            // Only ensures the cached helper exists; the database itself is opened by
            // getWritableDatabase in the read and write methods.
            getHelper(context);
        } catch (Exception ignore) {

        }
    }

    public static void close(Context context) {
        try {
            Log.i("MR", "Closing SQLite connection");
            getHelper(context).close();
            // Clearing the cache makes the next call build a new SecureHelper, reusing the cached
            // dbConfig.
            cachedHelper = null;
        } catch (Exception ignore) {

        }
    }

    public static void deleteValue(Context context, String key) {
        try {
            SecureHelper sqlCipher = getHelper(context);
            SupportSQLiteDatabase conn = sqlCipher.getWritableDatabase();
            String where = "[key]=?";
            conn.delete("KEY_VALUES", where, new Object[]{key});
            sqlCipher.close();
        } catch (Exception ignore) {

        }
    }

    /**
     * Any exception returns false, so KsaCache treats a failed lookup as a missing key and writes
     * 0 under "KSA".
     */
    public static boolean hasKey(Context context, String key) {
        try {
            boolean result = false;
            SecureHelper sqlCipher = getHelper(context);
            SupportSQLiteDatabase conn = sqlCipher.getWritableDatabase();
            String query = "select * from KEY_VALUES where [key]=?";
            Cursor rs = conn.query(query, new Object[]{key});
            if (rs != null) {
                result = rs.getCount() > 0;
                rs.close();
                sqlCipher.close();
            }
            return result;
        } catch (Exception ex) {
            return false;
        }
    }

    //endregion Helpers

    public static class SecureHelper extends SupportHelper {
        public SecureHelper(SupportSQLiteOpenHelper.Configuration configuration, byte[] password, SQLiteDatabaseHook hook, boolean enableWriteAheadLogging) {
            super(configuration, password, hook, enableWriteAheadLogging);
        }
    }

}
