/*
 * Stand-in for SQLCipher for Android (net.zetetic:sqlcipher-android): the connection handed to a
 * SQLiteDatabaseHook, running statements on the database being opened.
 */
package net.zetetic.database.sqlcipher;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.sqlite.db.SupportSQLiteDatabase;

public class SQLiteConnection {
    private final SupportSQLiteDatabase db;

    SQLiteConnection(SupportSQLiteDatabase db) {
        this.db = db;
    }

    /** Runs the statement; returns the first column of the first row, or null when there is none. */
    public String executeForString(String sql, Object[] bindArgs, CancellationSignal cancellationSignal) {
        try (Cursor c = db.query(sql, bindArgs)) {
            return c.moveToFirst() && c.getColumnCount() > 0 ? c.getString(0) : null;
        }
    }
}
