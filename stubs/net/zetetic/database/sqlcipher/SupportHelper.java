/*
 * Stand-in for SQLCipher for Android (net.zetetic:sqlcipher-android): an open helper that hands the
 * database work to androidx.sqlite's framework helper (Android's own SQLite). The hook runs when a
 * connection is configured, as SQLCipher runs it around keying; the password is not applied (no encryption).
 */
package net.zetetic.database.sqlcipher;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

/**
 * Wraps androidx's framework open helper and passes each call on to it. The hook's preKey and
 * postKey run back to back in onConfigure, and the password is never applied, so unlike SQLCipher
 * the database file is not encrypted.
 */
public class SupportHelper implements SupportSQLiteOpenHelper {
    private final SupportSQLiteOpenHelper delegate;

    public SupportHelper(final Configuration configuration, byte[] password, final SQLiteDatabaseHook hook, boolean enableWriteAheadLogging) {
        final Callback callback = configuration.callback;
        Callback hooked = new Callback(callback.version) {
            @Override
            public void onConfigure(SupportSQLiteDatabase db) {
                if (hook != null) hook.preKey(new SQLiteConnection(db));
                if (hook != null) hook.postKey(new SQLiteConnection(db));
                callback.onConfigure(db);
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                callback.onCreate(db);
            }

            @Override
            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                callback.onUpgrade(db, oldVersion, newVersion);
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                callback.onOpen(db);
            }
        };
        delegate = new FrameworkSQLiteOpenHelperFactory().create(
                Configuration.builder(configuration.context).name(configuration.name).callback(hooked).build());
        delegate.setWriteAheadLoggingEnabled(enableWriteAheadLogging);
    }

    @Override
    public String getDatabaseName() {
        return delegate.getDatabaseName();
    }

    @Override
    public void setWriteAheadLoggingEnabled(boolean enabled) {
        delegate.setWriteAheadLoggingEnabled(enabled);
    }

    @Override
    public SupportSQLiteDatabase getWritableDatabase() {
        return delegate.getWritableDatabase();
    }

    @Override
    public SupportSQLiteDatabase getReadableDatabase() {
        return delegate.getReadableDatabase();
    }

    @Override
    public void close() {
        delegate.close();
    }
}
