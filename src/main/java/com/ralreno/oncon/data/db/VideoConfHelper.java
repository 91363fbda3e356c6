/*
 * Keeps one booked video conference per uid in the videoconf table of the account's database,
 * creating the table when it is missing. add overwrites any earlier row for the same uid. find
 * rebuilds a VideoConfData from the four stored columns, or returns null when none is stored.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;

import com.ralreno.oncon.data.VideoConfData;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 预约的视频会议（按使用者 uid 存放）的数据库帮助类
 */
public class VideoConfHelper {

    private final SQLiteDatabase db;

    public VideoConfHelper(String username) {
        db = DatabaseMan.getInstance().getDB(username);
        db.execSQL("CREATE TABLE IF NOT EXISTS videoconf(uid TEXT primary key, room_id TEXT, conf_id TEXT,"
                + " push_url TEXT, host TEXT)");
    }

    public synchronized VideoConfData find(String uid) {
        Cursor c = db.rawQuery("SELECT room_id, conf_id, push_url, host FROM videoconf WHERE uid = ?", new String[]{uid});
        try {
            // An unknown uid gives null, not an empty VideoConfData.
            if (!c.moveToFirst()) {
                return null;
            }
            VideoConfData d = new VideoConfData();
            d.roomId = c.getString(0);
            d.confId = c.getString(1);
            d.pushUrl = c.getString(2);
            d.host = c.getString(3);
            return d;
        } finally {
            c.close();
        }
    }

    public synchronized void add(VideoConfData d, String uid) {
        // uid is the primary key, so INSERT OR REPLACE swaps out the whole earlier booking for
        // this uid.
        db.execSQL("INSERT OR REPLACE INTO videoconf(uid, room_id, conf_id, push_url, host) VALUES(?,?,?,?,?)",
                new Object[]{uid, d.roomId, d.confId, d.pushUrl, d.host});
    }
}
