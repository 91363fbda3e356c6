/*
 * Keeps two tables in the user's database from DatabaseMan: allapp holds one Gson-serialised
 * PersonAppData per app_id, and appclass holds one category per class_code, stamped with the time
 * it was saved. Both writes use INSERT OR REPLACE, so saving a key that is already stored
 * overwrites the earlier row. updAppStatus reads through findApp and then writes through
 * addAppDetail, so a stored detail keeps its other fields and takes only the new install status.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;

import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.PersonAppData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 应用商店的数据库帮助类：看过详情的应用（详情与安装状态，内容为应用的 JSON）和应用分类（及取得时间）
 */
public class AllAppHelper {

    private final SQLiteDatabase db;

    public AllAppHelper(String username) {
        db = DatabaseMan.getInstance().getDB(username);
        createTables(db);
    }

    private static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS allapp(app_id TEXT primary key, data TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS appclass(class_code TEXT primary key, class_name TEXT,"
                + " upd_time TEXT)");
    }

    /** 保存应用详情（同一应用只留一条） */
    public static synchronized void addAppDetail(SQLiteDatabase db, PersonAppData app) {
        // Tables are created again here because this static method can be given a database that no
        // AllAppHelper constructor has prepared.
        createTables(db);
        db.execSQL("INSERT OR REPLACE INTO allapp(app_id, data) VALUES(?,?)",
                new Object[]{app.app_id, MyAppHelper.GSON.toJson(app)});
    }

    /** 应用编号对应的应用，没有时为 null */
    public PersonAppData findApp(String appId) {
        Cursor c = db.rawQuery("SELECT data FROM allapp WHERE app_id=?", new String[]{appId});
        try {
            return c.moveToFirst() ? MyAppHelper.GSON.fromJson(c.getString(0), PersonAppData.class) : null;
        } finally {
            c.close();
        }
    }

    /** 记下应用的安装状态；库中还没有该应用时保存整个应用 */
    public void updAppStatus(PersonAppData app) {
        PersonAppData stored = findApp(app.app_id);
        if (stored == null) {
            stored = app;
        }
        // When the app is already stored, only install_status is copied from the argument; the
        // stored copy's other fields stay as they were last saved.
        stored.install_status = app.install_status;
        addAppDetail(db, stored);
    }

    /** 保存应用分类，取得时间为现在 */
    public void addAppClass(AppClassData data) {
        db.execSQL("INSERT OR REPLACE INTO appclass(class_code, class_name, upd_time) VALUES(?,?,?)",
                new Object[]{data.class_code, data.class_name,
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date())});
    }

    public ArrayList<AppClassData> findAppClass() {
        ArrayList<AppClassData> list = new ArrayList<AppClassData>();
        // rowid follows the order in which rows were written, so classes come back in the order
        // they were saved.
        Cursor c = db.rawQuery("SELECT class_code, class_name FROM appclass ORDER BY rowid", null);
        try {
            while (c.moveToNext()) {
                AppClassData d = new AppClassData();
                d.class_code = c.getString(0);
                d.class_name = c.getString(1);
                list.add(d);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** 分类最近一次的取得时间（yyyy-MM-dd HH:mm:ss），从未取得时为空 */
    public String findAppClassUpdateTime() {
        // upd_time is yyyy-MM-dd HH:mm:ss text, so MAX compares strings, which sort the same way
        // as the times; an empty table yields one row holding null, which becomes "".
        Cursor c = db.rawQuery("SELECT MAX(upd_time) FROM appclass", null);
        try {
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }
}
