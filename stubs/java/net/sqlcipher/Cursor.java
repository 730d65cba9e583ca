/*
 * Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher), whose native
 * library is an Android .so that can't load on this JVM host: the cursor type its queries return.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
