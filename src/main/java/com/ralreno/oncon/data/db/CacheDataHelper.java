/*
 * Stores offline page items in the cachedata table of a per-name database, one row for each
 * addData call, with no uniqueness on itemid. Every query goes through find, which orders by the
 * autoincrement _id so rows come back in insertion order, and puts them into a LinkedHashMap keyed
 * by itemid. When two rows share an itemid, the later row's data replaces the earlier one but
 * keeps the first one's position in the map. A query error is logged, and the entries collected up
 * to that point are returned.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.CacheInfoData;

import java.util.LinkedHashMap;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.BroadcastHelper;

/**
 * 离线缓存帮助类：用户库里的 cachedata 表，按应用包名与功能码（fncode）存页面的条目；新条目状态为 "1"。
 * 查询按存入的先后，返回以 itemid 为键的有序表。
 */
public class CacheDataHelper {

    /** 新存入条目的状态 */
    public static final String STATUS_NEW = "1";

    /**
     * Appended after the order clause; its two placeholders take the count and then the start, so
     * the callers put count before st at the end of args.
     */
    private static final String PAGE = " limit ? offset ?";

    private SQLiteDatabase db;

    public CacheDataHelper(String dbname) {
        db = DatabaseMan.getInstance().getDB(dbname);
        db.execSQL("CREATE TABLE IF NOT EXISTS cachedata(_id INTEGER primary key autoincrement, package TEXT,"
                + "fncode TEXT, itemid TEXT, content TEXT, attachment TEXT, status TEXT)");
    }

    public CacheInfoData findByItemId(String itemid) {
        // The filter ignores package and fncode, and all matches share one key, so the map has at
        // most one entry, holding the most recently inserted row with that itemid.
        LinkedHashMap<String, CacheInfoData> found = find("itemid=?", new String[]{itemid}, "");
        return found.isEmpty() ? null : found.values().iterator().next();
    }

    public void addData(String pkg, String fncode, String itemid, String content, String attachment) {
        db.execSQL("insert into cachedata(package, fncode, itemid, content, attachment, status) values(?,?,?,?,?,?)",
                new Object[]{pkg, fncode, itemid, content, attachment, STATUS_NEW});
    }

    public LinkedHashMap<String, CacheInfoData> findAllData(String pkg, String fncode) {
        return find("package=? and fncode=?", new String[]{pkg, fncode}, "");
    }

    public LinkedHashMap<String, CacheInfoData> findAllData(String pkg, String fncode, String status) {
        return find("package=? and fncode=? and status=?", new String[]{pkg, fncode, status}, "");
    }

    /** count items from the st-th (0 first) */
    public LinkedHashMap<String, CacheInfoData> findAllDataByLimit(String pkg, String fncode, int st, int count) {
        // Example: st 20 and count 10 give "limit 10 offset 20", the 21st to 30th items in
        // insertion order.
        return find("package=? and fncode=?", new String[]{pkg, fncode, "" + count, "" + st}, PAGE);
    }

    public LinkedHashMap<String, CacheInfoData> findAllDataByLimit(String pkg, String fncode, String status, int st,
                                                                  int count) {
        return find("package=? and fncode=? and status=?", new String[]{pkg, fncode, status, "" + count, "" + st},
                PAGE);
    }

    /**
     * Removes every item of the package and fncode in that status; for example, passing STATUS_NEW
     * removes every item still in its initial state.
     */
    public void deleteByItemStatus(String pkg, String fncode, String status) {
        db.execSQL("delete from cachedata where package=? and fncode=? and status=?", new Object[]{pkg, fncode, status});
    }

    /**
     * Removes every row with that itemid in the package and fncode, including duplicates.
     */
    public void deleteByItemId(String pkg, String fncode, String itemid) {
        db.execSQL("delete from cachedata where package=? and fncode=? and itemid=?", new Object[]{pkg, fncode, itemid});
    }

    /**
     * where and limit are concatenated into the SQL while the values in args are bound; the cursor
     * is passed to BroadcastHelper.closeCursor in every case, including when rawQuery failed and c
     * is still null.
     */
    private LinkedHashMap<String, CacheInfoData> find(String where, String[] args, String limit) {
        LinkedHashMap<String, CacheInfoData> datas = new LinkedHashMap<String, CacheInfoData>();
        Cursor c = null;
        try {
            c = db.rawQuery("select itemid, content, attachment, status from cachedata where " + where
                    + " order by _id" + limit, args);
            while (c.moveToNext()) {
                CacheInfoData data = new CacheInfoData();
                data.itemid = c.getString(0);
                data.content = c.getString(1);
                data.attachment = c.getString(2);
                data.status = c.getString(3);
                datas.put(data.itemid, data);
            }
        } catch (Throwable tr) {
            Log.error(tr);
        } finally {
            BroadcastHelper.closeCursor(c);
        }
        return datas;
    }
}
