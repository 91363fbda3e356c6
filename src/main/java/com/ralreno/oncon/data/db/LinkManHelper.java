/*
 * Keeps the contacts tab's friends in the linkman table of the database that DatabaseMan opens for
 * the given name. init empties and refills the table in one transaction, while add, upd and
 * delById change rows one at a time, matching on the server id. The finders share query, which
 * maps id, mobile, remark and pinyin into LinkManFriend by column position. The table has no
 * unique constraint, so add can store duplicate ids or mobiles, and the single-row finders then
 * return the first row SQLite yields.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.LinkManFriend;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.BroadcastHelper;

/**
 * The friends of the contacts tab in the account's database (table linkman: id, mobile, remark, pinyin).
 */
public class LinkManHelper {

    private SQLiteDatabase db;

    public LinkManHelper(String dbName) {
        db = DatabaseMan.getInstance().getDB(dbName);
        db.execSQL("CREATE TABLE IF NOT EXISTS linkman(_id INTEGER primary key autoincrement, id TEXT, mobile TEXT,"
                + "remark TEXT, pinyin TEXT)");
    }

    /** replaces every friend with the list */
    public synchronized void init(List<LinkManFriend> friends) {
        // If any insert throws, the error is logged and the transaction ends without success, so
        // the delete is rolled back and the old friends stay.
        try {
            db.beginTransaction();
            db.delete("linkman", null, null);
            for (LinkManFriend friend : friends) {
                add(friend);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            Log.error(e);
        } finally {
            db.endTransaction();
        }
    }

    public void add(LinkManFriend friend) {
        // pinyin is stored as the object holds it, so it is null unless genPinyin or the caller
        // set it.
        db.insert("linkman", null, values(friend));
    }

    public void upd(LinkManFriend friend) {
        // Rows are matched by id; when no stored row has that id, nothing changes and no row is
        // added.
        db.update("linkman", values(friend), "id=?", new String[]{friend.id});
    }

    public void delById(String id) {
        db.delete("linkman", "id=?", new String[]{id});
    }

    public ArrayList<LinkManFriend> findAll() {
        return query("select id, mobile, remark, pinyin from linkman", null);
    }

    /** the friends whose mobile or remark holds content */
    public ArrayList<LinkManFriend> findAll(String content) {
        // % and _ inside content act as wildcards; for example, content 138 finds mobile
        // 13812345678 and any remark containing 138.
        return query("select id, mobile, remark, pinyin from linkman where mobile like ? or remark like ?",
                new String[]{"%" + content + "%", "%" + content + "%"});
    }

    public LinkManFriend findByMobile(String mobile) {
        ArrayList<LinkManFriend> list = query("select id, mobile, remark, pinyin from linkman where mobile=?",
                new String[]{mobile});
        return list.isEmpty() ? null : list.get(0);
    }

    public LinkManFriend findById(String id) {
        ArrayList<LinkManFriend> list = query("select id, mobile, remark, pinyin from linkman where id=?",
                new String[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    private static ContentValues values(LinkManFriend friend) {
        ContentValues values = new ContentValues();
        values.put("id", friend.id);
        values.put("mobile", friend.mobile);
        values.put("remark", friend.remark);
        values.put("pinyin", friend.pinyin);
        return values;
    }

    private ArrayList<LinkManFriend> query(String sql, String[] args) {
        ArrayList<LinkManFriend> list = new ArrayList<LinkManFriend>();
        Cursor c = null;
        try {
            c = db.rawQuery(sql, args);
            while (c.moveToNext()) {
                LinkManFriend friend = new LinkManFriend();
                friend.id = c.getString(0);
                friend.mobile = c.getString(1);
                friend.remark = c.getString(2);
                friend.pinyin = c.getString(3);
                list.add(friend);
            }
        } catch (Throwable e) {
            Log.error(e);
        } finally {
            BroadcastHelper.closeCursor(c);
        }
        return list;
    }
}
