package com.ralreno.oncon.data.db;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The nicknames known by number (or public-account id) in the account's database, each with when it was saved.
 */
public class NickNameHelper {

    private final SQLiteDatabase db;

    public NickNameHelper(String username) {
        db = DatabaseMan.getInstance().getDB(username);
        db.execSQL("CREATE TABLE IF NOT EXISTS nickname(mobile TEXT primary key, nickname TEXT, time TEXT)");
    }

    /** {nickname, save time "yyyy-MM-dd HH:mm:ss"}; both "" when none is saved */
    public synchronized String[] find(String mobile) {
        Cursor c = db.rawQuery("SELECT nickname, time FROM nickname WHERE mobile = ?", new String[]{mobile});
        try {
            return c.moveToNext() ? new String[]{c.getString(0), c.getString(1)} : new String[]{"", ""};
        } finally {
            c.close();
        }
    }

    /** saves the nickname with the time now */
    public synchronized void add(String mobile, String nickname) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        db.execSQL("INSERT OR REPLACE INTO nickname(mobile, nickname, time) VALUES(?,?,?)",
                new Object[]{mobile, nickname, time});
    }
}
