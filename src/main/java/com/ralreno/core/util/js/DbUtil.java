/*
 * Runs SQL from a page against a per-appid SQLite database and reports the outcome as a JSON
 * string. Each call opens the database, runs its one statement and closes it in finally, so no
 * connection outlives a call. The synchronized methods on the shared instance keep two calls from
 * overlapping. Failures of any kind, including an empty appid, come back through fail as status
 * "0".
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ralreno.core.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;

import unnamed.AppConstants;

/**
 * 每个应用（appid）自己的 SQLite 数据库（weex_appid.db）：页面的 SQL 连同参数（SQL 里的 ?）执行或查询。
 * 回答 JSON：status "1" 成功（查询的行在 data 里，每行是列名到值），"0" 失败（desc 是原因）。
 */
public class DbUtil {

    private static DbUtil instance;

    public static synchronized DbUtil getInstance() {
        if (instance == null) {
            instance = new DbUtil();
        }
        return instance;
    }

    private static SQLiteDatabase open(Context ctx, String appid) throws Exception {
        if (TextUtils.isEmpty(appid)) {
            throw new IllegalArgumentException("appid is empty");
        }
        // The appid is URL-encoded before it becomes part of the file name, so a '/' in it becomes
        // %2F rather than a path separator; appid "a/b" opens "weex_a%2Fb.db".
        return ctx.openOrCreateDatabase("weex_" + URLEncoder.encode(appid, "UTF-8") + ".db", Context.MODE_PRIVATE, null);
    }

    public synchronized String execSQL(Context ctx, String appid, String sql, List<String> args) {
        SQLiteDatabase db = null;
        try {
            db = open(ctx, appid);
            // execSQL takes Object[], so the string arguments are bound to the ? placeholders in
            // order. A null args list throws here and is answered by fail.
            db.execSQL(sql, args.toArray());
            return new JSONObject().put("status", "1").toString();
        } catch (Exception e) {
            return fail(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public synchronized String query(Context ctx, String appid, String sql, List<String> args) {
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = open(ctx, appid);
            // rawQuery needs a String[], hence the typed toArray; the arguments bind to the
            // placeholders in list order.
            c = db.rawQuery(sql, args.toArray(new String[0]));
            JSONArray rows = new JSONArray();
            while (c.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Each column is stored by its storage type. Integers go in as long and floats
                    // as double. Null goes in as JSONObject.NULL, so the key still appears in the
                    // row. Anything else is read as a string.
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            row.put(c.getColumnName(i), JSONObject.NULL);
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(c.getColumnName(i), c.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(c.getColumnName(i), c.getDouble(i));
                            break;
                        default:
                            row.put(c.getColumnName(i), c.getString(i));
                    }
                }
                rows.put(row);
            }
            return new JSONObject().put("status", "1").put("data", rows).toString();
        } catch (Exception e) {
            return fail(e);
        } finally {
            // The cursor is closed before the database that produced it; either may still be null
            // if opening or querying failed.
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    private static String fail(Exception e) {
        Log.e(AppConstants.LOG_TAG, "db: " + e.getMessage(), e);
        JSONObject json = new JSONObject();
        try {
            // A null exception message becomes the text "null" through String.valueOf, so desc is
            // always present.
            json.put("status", "0").put("desc", String.valueOf(e.getMessage()));
        } catch (Exception ignored) {
        }
        return json.toString();
    }
}
