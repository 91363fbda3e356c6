/*
 * Caches the server's business-function list in msg_more_func, storing each BizFuncData whole as
 * Gson JSON beside its bizcode, so rows can be filtered by chat kind without a column for each
 * field. saveAll replaces the whole table in one transaction. findAllByBizCode reads the rows for
 * one code back in _id order, which is the order in which saveAll inserted them.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.BizFuncData;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The business functions of the chats' "+" panel as the server last gave them, in the account's database (table
 * msg_more_func: business code and the function's JSON), in the server's order.
 */
public class MsgMoreFuncHelper {

    private static final Gson GSON = new Gson();

    private final SQLiteDatabase db;

    public MsgMoreFuncHelper(String username) {
        db = DatabaseMan.getInstance().getDB(username);
        db.execSQL("CREATE TABLE IF NOT EXISTS msg_more_func(_id INTEGER primary key autoincrement, bizcode TEXT,"
                + " data TEXT)");
    }

    /** replaces every stored function with funcs */
    public synchronized void saveAll(List<BizFuncData> funcs) {
        // A failure logs the error and rolls the transaction back, leaving the previous list in
        // place rather than a partial one.
        try {
            db.beginTransaction();
            db.delete("msg_more_func", null, null);
            for (BizFuncData func : funcs) {
                ContentValues values = new ContentValues();
                values.put("bizcode", func.bizcode);
                values.put("data", GSON.toJson(func));
                db.insert("msg_more_func", null, values);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            Log.error(e);
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<BizFuncData> findAllByBizCode(String bizCode) {
        ArrayList<BizFuncData> funcs = new ArrayList<BizFuncData>();
        Cursor cursor = db.rawQuery("select data from msg_more_func where bizcode=? order by _id", new String[]{bizCode});
        try {
            while (cursor.moveToNext()) {
                // Fields are restored from the JSON by name, so renaming a BizFuncData field loses
                // that value in rows saved before the rename.
                funcs.add(GSON.fromJson(cursor.getString(0), BizFuncData.class));
            }
        } finally {
            cursor.close();
        }
        return funcs;
    }
}
