package net.sqlcipher;

/**
 * Stand-in for SQLCipher's net.sqlcipher.Cursor (SQLCipher is served only with native Android libraries):
 * the cursor its SQLiteDatabase answers queries with, an android.database.Cursor.
 */
public interface Cursor extends android.database.Cursor {
}
