/*
 * Stand-in for SQLCipher for Android (net.zetetic:sqlcipher-android), whose native library is built for
 * Android only: just the members SecureStore calls. Hooks run around the keying of a connection.
 */
package net.zetetic.database.sqlcipher;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteConnection connection);

    void postKey(SQLiteConnection connection);
}
