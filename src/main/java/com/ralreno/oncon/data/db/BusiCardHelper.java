/*
 * Stores business cards in a "busicard" table of an SQLCipher database and reads them back. The
 * database is opened by name through DatabaseMan. Every public method first calls createTable, so
 * the table exists on first use of any database. init replaces all rows with a given list. add,
 * upd and delById change single rows. The two findAll methods turn query rows back into BusiCard
 * objects, ordered by name.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.BusiCard;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.DateUtil;
import unnamed.BroadcastHelper;
import unnamed.PinyinUtil;

public class BusiCardHelper {

    /**
     * Shared by all methods; only init is synchronized, so other calls from several threads are
     * not serialized by this class.
     */
    private SQLiteDatabase db;

    public BusiCardHelper(String dbName) {
        db = DatabaseMan.getInstance().getDB(dbName);
    }

    /**
     * A null list leaves existing rows untouched. A non-null list, even an empty one, first clears
     * the table.
     */
    public synchronized void init(List<BusiCard> busiCardList) {
        createTable();

        if (busiCardList == null) {
            return;
        }

        try {
            // This delete runs outside the transaction in add. If an insert fails, the inserts
            // roll back but the delete stays, so the table ends up empty.
            db.delete("busicard", null, null);
            add(busiCardList);
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Inserts all cards in one transaction, so either every row is stored or none is. Errors are
     * swallowed, and the caller cannot tell whether the rows were written.
     */
    private void add(List<BusiCard> busiCardList) {
        try {

            db.beginTransaction(); // 手动设置开始事务
            for (BusiCard busiCard : busiCardList) {
                ContentValues values = new ContentValues();
                values.put("primarykey", busiCard.primarykey);
                values.put("onconUUID", busiCard.onconUUID);
                values.put("name", busiCard.name);
                values.put("mobile", busiCard.mobile);
                values.put("enterName", busiCard.enterName);
                values.put("email", busiCard.email);
                values.put("positionName", busiCard.positionName);
                values.put("deptName", busiCard.deptName);
                values.put("style", busiCard.style);
                // Each row gets its own timestamp at insert time; the card's own value is not
                // used.
                values.put("createtime", DateUtil.getNowString("-", ":"));
                db.insert("busicard", null, values);
            }

            // This is reached only if every insert ran without throwing. Otherwise endTransaction
            // rolls the whole batch back.
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {

        } finally {
            db.endTransaction(); // 处理完成
        }
    }

    /**
     * primarykey has no unique constraint, so adding a card whose primarykey is already stored
     * creates a second row with it.
     */
    public void add(BusiCard busiCard) {
        createTable();

        try {
            ContentValues values = new ContentValues();
            values.put("primarykey", busiCard.primarykey);
            values.put("onconUUID", busiCard.onconUUID);
            values.put("name", busiCard.name);
            values.put("mobile", busiCard.mobile);
            values.put("enterName", busiCard.enterName);
            values.put("email", busiCard.email);
            values.put("positionName", busiCard.positionName);
            values.put("deptName", busiCard.deptName);
            values.put("style", busiCard.style);
            values.put("createtime", DateUtil.getNowString("-", ":"));
            db.insert("busicard", null, values);
        } catch (Exception e) {
        }
    }

    /**
     * Matches rows by primarykey and rewrites every other column, including a fresh createtime. If
     * no row matches, nothing is written and no row is inserted.
     */
    public void upd(BusiCard busiCard) {
        createTable();

        try {
            ContentValues values = new ContentValues();
            // The camelCase keys still hit the lowercase columns because SQLite column names are
            // case-insensitive.
            values.put("onconUUID", busiCard.onconUUID);
            values.put("name", busiCard.name);
            values.put("mobile", busiCard.mobile);
            values.put("enterName", busiCard.enterName);
            values.put("email", busiCard.email);
            values.put("positionName", busiCard.positionName);
            values.put("deptName", busiCard.deptName);
            values.put("style", busiCard.style);
            values.put("createtime", DateUtil.getNowString("-", ":"));
            db.update("busicard", values,
                    "primarykey=?", new String[]{busiCard.primarykey});
        } catch (Exception e) {
        }
    }

    public ArrayList<BusiCard> findAll() {
        createTable();

        ArrayList<BusiCard> busiCardList = new ArrayList<>();

        Cursor cursor = null;

        try {
            // createtime is selected as column 9 but never read into the card.
            cursor = db.rawQuery(
                    "select primarykey, onconuuid, name, mobile, entername, email, positionname, deptname, style, createtime from busicard order by name"
                    , null);

            // A null cursor makes this method return null rather than an empty list, so callers
            // must handle both.
            if (cursor == null) {
                return null;
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    BusiCard busiCard = new BusiCard();
                    busiCard.primarykey = cursor.getString(0);
                    busiCard.onconUUID = cursor.getString(1);
                    busiCard.name = cursor.getString(2);
                    // pinyin is not stored; it is recomputed from name on every read.
                    busiCard.pinyin = PinyinUtil.getPinyin(busiCard.name);
                    busiCard.mobile = cursor.getString(3);
                    busiCard.enterName = cursor.getString(4);
                    busiCard.email = cursor.getString(5);
                    busiCard.positionName = cursor.getString(6);
                    busiCard.deptName = cursor.getString(7);
                    busiCard.style = cursor.getString(8);
                    busiCardList.add(busiCard);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // After an error the method still returns the list, holding only the rows read before
            // the failure.
            Log.error(e);
        } finally {
            BroadcastHelper.closeCursor(cursor);
        }

        return busiCardList;
    }

    public ArrayList<BusiCard> findAll(String username) {
        createTable();

        ArrayList<BusiCard> busiCardList = new ArrayList<>();

        Cursor cursor = null;

        try {
            // Both fields are matched by substring, so "li" becomes "%li%" and matches names such
            // as "Alice". % or _ typed in username also act as wildcards. A null username becomes
            // the text "%null%".
            cursor = db.rawQuery(
                    "select primarykey, onconuuid, name, mobile, entername, email, positionname, deptname, style, createtime from busicard where name like ? or entername like ? order by name"
                    , new String[]{"%" + username + "%", "%" + username + "%"});

            if (cursor == null) {
                return null;
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    BusiCard busiCard = new BusiCard();
                    busiCard.primarykey = cursor.getString(0);
                    busiCard.onconUUID = cursor.getString(1);
                    busiCard.name = cursor.getString(2);
                    busiCard.pinyin = PinyinUtil.getPinyin(busiCard.name);
                    busiCard.mobile = cursor.getString(3);
                    busiCard.enterName = cursor.getString(4);
                    busiCard.email = cursor.getString(5);
                    busiCard.positionName = cursor.getString(6);
                    busiCard.deptName = cursor.getString(7);
                    busiCard.style = cursor.getString(8);
                    busiCardList.add(busiCard);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.error(e);
        } finally {
            BroadcastHelper.closeCursor(cursor);
        }

        return busiCardList;
    }

    /**
     * Deletes every row with this primarykey, which can be more than one after repeated add calls.
     */
    public void delById(String primarykey) {
        createTable();
        try {
            db.delete("busicard", "primarykey = ?", new String[]{primarykey});
        } catch (Exception e) {
            Log.error(e);
        }
    }


    /**
     * IF NOT EXISTS makes repeated calls harmless, so each public method can call this before
     * touching the table. _id is the real row key; primarykey is plain TEXT.
     */
    private void createTable() {
        try {
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS busicard(_id INTEGER primary key autoincrement, primarykey TEXT,onconuuid TEXT,name TEXT,mobile TEXT,entername TEXT,email TEXT,positionname TEXT,deptname TEXT,style TEXT,createtime TEXT)");
        } catch (Exception e) {
            Log.error(e);
        }
    }

}
