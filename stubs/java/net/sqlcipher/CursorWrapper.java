package net.sqlcipher;

/**
 * Stand-in for SQLCipher's net.sqlcipher.CursorWrapper: wraps a cursor of android.database.sqlite as an
 * SQLCipher cursor.
 */
public class CursorWrapper extends android.database.CursorWrapper implements Cursor {

    public CursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}
