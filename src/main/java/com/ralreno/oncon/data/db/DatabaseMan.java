/*
 * Opens one SQLCipher database per user name, with the user name passed as the key, and caches the
 * handle in a map so later calls share it. getInstance builds a new holder whenever
 * MyApplication.getInstance returns a different application, and that holder starts with an empty
 * map. All tables are created with IF NOT EXISTS when a database is first opened by a holder, so
 * opening an existing file leaves existing tables unchanged, and a column added here does not
 * reach a table that already exists.
 */
package com.ralreno.oncon.data.db;

import com.ralreno.oncon.application.MyApplication;

import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The account databases: one encrypted database per user name, opened once and kept, with the enterprise contact
 * tables (org, department, member, the frequent apps and contacts, attention, recommend, meeting-department
 * relations) created on opening. Hidden flags default to '0' (shown).
 */
public class DatabaseMan {

    private static DatabaseMan instance;

    private final MyApplication app = MyApplication.getInstance();

    private final HashMap<String, SQLiteDatabase> dbs = new HashMap<String, SQLiteDatabase>();

    public static synchronized DatabaseMan getInstance() {
        if (instance == null || instance.app != MyApplication.getInstance()) {
            instance = new DatabaseMan();
        }
        return instance;
    }

    /**
     * Synchronized so that two threads asking for the same new name do not both open the file.
     */
    public synchronized SQLiteDatabase getDB(String username) {
        SQLiteDatabase db = dbs.get(username);
        if (db == null) {
            // Example: user name u1 opens oncon_u1.db in the application's database directory.
            String path = app.getDatabasePath("oncon_" + username + ".db").getPath();
            // getDatabasePath only builds a path, so the parent directory is created here before
            // the open.
            new java.io.File(path).getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(path, username, null);
            createTables(db);
            dbs.put(username, db);
        }
        return db;
    }

    private static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS org(_id INTEGER primary key autoincrement, enter_code TEXT,"
                + "enter_name TEXT, real_name TEXT, additional TEXT, mem_num INTEGER default 0)");
        // hide defaults to '0' and mem_num to 0, so rows inserted without them count as shown and
        // empty until Orgnization.computeMemNumAndUpd writes the totals.
        db.execSQL("CREATE TABLE IF NOT EXISTS department(_id INTEGER primary key autoincrement, deptid TEXT,"
                + "deptname TEXT, deptab TEXT, enter_code TEXT, parentid TEXT, deptseq TEXT, mem_num INTEGER default 0,"
                + "hide TEXT default '0')");
        db.execSQL("CREATE TABLE IF NOT EXISTS member(_id INTEGER primary key autoincrement, name TEXT, sex TEXT,"
                + "position TEXT, mobile TEXT, office TEXT, email TEXT, fax TEXT, empid TEXT, enter_code TEXT,"
                + "enter_name TEXT, deptid TEXT, deptab TEXT, deptname TEXT, parentid TEXT, deptseq TEXT, enterid TEXT,"
                + "empseq TEXT, op TEXT, visible TEXT, hide TEXT default '0')");
        db.execSQL("CREATE TABLE IF NOT EXISTS myapp(_id INTEGER primary key autoincrement, app_id TEXT,"
                + "enter_code TEXT, empid TEXT, data TEXT, upd_time TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS current(_id INTEGER primary key autoincrement, empid TEXT,"
                + "enter_code TEXT, mobile TEXT, time TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS attention(_id INTEGER primary key autoincrement, empid TEXT,"
                + "enter_code TEXT, mobile TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS recommend(_id INTEGER primary key autoincrement, empid TEXT,"
                + "enter_code TEXT, mobile TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS deproom_relation(_id INTEGER primary key autoincrement,"
                + "enter_code TEXT, deptid TEXT, roomid TEXT)");
    }
}
