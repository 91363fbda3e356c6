/*
 * Holds the user's enterprises in the company table, keyed by enter_code, inside the database that
 * DatabaseMan opens for the user name. replaceAll and findAll are synchronized on the helper, so
 * on one instance a read never interleaves with a rewrite.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;

import com.ralreno.oncon.data.CompanyData;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 用户所属企业列表的数据库帮助类
 */
public class CompanyListHelper {

    private final SQLiteDatabase db;

    public CompanyListHelper(String username) {
        db = DatabaseMan.getInstance().getDB(username);
        db.execSQL("CREATE TABLE IF NOT EXISTS company(enter_code TEXT primary key, enter_name TEXT, empid TEXT)");
    }

    /** 用服务器上的列表替换全部企业 */
    public synchronized void replaceAll(List<CompanyData> companys) {
        // The delete and the inserts run in one transaction, so an exception partway through rolls
        // back and the previous list stays; a duplicate enter_code in the input keeps the last
        // entry.
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM company");
            for (CompanyData c : companys) {
                db.execSQL("INSERT OR REPLACE INTO company(enter_code, enter_name, empid) VALUES(?,?,?)",
                        new Object[]{c.enter_code, c.enter_name, c.empid});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized ArrayList<CompanyData> findAll() {
        ArrayList<CompanyData> list = new ArrayList<CompanyData>();
        Cursor c = db.rawQuery("SELECT enter_code, enter_name, empid FROM company ORDER BY rowid", null);
        try {
            while (c.moveToNext()) {
                CompanyData d = new CompanyData();
                d.enter_code = c.getString(0);
                d.enter_name = c.getString(1);
                d.empid = c.getString(2);
                list.add(d);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
