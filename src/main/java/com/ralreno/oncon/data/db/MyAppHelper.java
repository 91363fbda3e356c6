/*
 * Stores per-account data in the account's SQLCipher database, obtained from DatabaseMan: saved
 * apps in the myapp table (one row per app, holding the app as JSON under an enterprise code and
 * employee id), app badge notices in app_noti, and friend-circle notices with a read flag in
 * fc_noti. The constructor creates the two notice tables when missing, but the myapp table is not
 * created here. Apps and feed items are written and read as JSON through the shared GSON. Every
 * public method is synchronized on the helper, so calls on one instance run one at a time.
 * Enterprise and employee codes pass through StringUtil.normalize both when written and when
 * looked up.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.ralreno.oncon.application.AppSettings;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppNotiData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.FeedItem;
import unnamed.JsonMap;
import unnamed.JsonParams;
import unnamed.StringUtil;

/**
 * 我的应用（按企业号与用户保存的应用中心应用，内容为应用的 JSON；表 myapp 由 DatabaseMan 建立）、应用提醒（角标）
 * 与朋友圈提醒的数据库帮助类
 */
public class MyAppHelper {

    /** 应用与提醒在库中的 JSON 形式（自定义参数 JsonMap 按 fastjson 读写） */
    static final Gson GSON = new GsonBuilder().registerTypeAdapter(JsonMap.class, new TypeAdapter<JsonMap>() {
        // A null map is written as JSON null; otherwise the map's own JSON text goes in raw
        // through jsonValue, so it nests as an object rather than as a quoted string.
        @Override
        public void write(JsonWriter out, JsonMap value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.jsonValue(value.toJSONString());
            }
        }

        @Override
        public JsonMap read(JsonReader in) throws IOException {
            // Reads the whole value at the reader into a Gson tree, turns it back into text and
            // hands that to JsonParams.parseObject, so the map is rebuilt by its own parser.
            return JsonParams.parseObject(JsonParser.parseReader(in).toString());
        }
    }).create();

    /**
     * The account's shared database from DatabaseMan; this class never closes it.
     */
    private final SQLiteDatabase db;

    public MyAppHelper(String username) {
        db = DatabaseMan.getInstance().getDB(username);
        // app_id is the primary key, so the INSERT OR REPLACE in addAppNoti keeps one notice per
        // app.
        db.execSQL("CREATE TABLE IF NOT EXISTS app_noti(app_id TEXT primary key, content TEXT)");
        // is_read holds the text "0" or "1"; time is the save time in milliseconds, used to pick
        // the newest unread notice.
        db.execSQL("CREATE TABLE IF NOT EXISTS fc_noti(id TEXT primary key, data TEXT, is_read TEXT,"
                + " time INTEGER)");
    }

    /** 保存应用：同一企业号下的同一应用只留一条 */
    public synchronized void addApp(String enterCode, String empId, PersonAppData app) {
        enterCode = StringUtil.normalize(enterCode);
        // Deleting before inserting means that saving the same app twice under one enterprise code
        // leaves only the newer row.
        db.execSQL("DELETE FROM myapp WHERE enter_code=? AND app_id=?", new Object[]{enterCode, app.app_id});
        db.execSQL("INSERT INTO myapp(app_id, enter_code, empid, data, upd_time) VALUES(?,?,?,?,?)",
                new Object[]{app.app_id, enterCode, StringUtil.normalize(empId), GSON.toJson(app),
                        StringUtil.normalize(app.upd_time)});
    }

    /** 用服务器上的列表替换企业号下的全部应用，保持列表的顺序 */
    public synchronized void replaceApps(String enterCode, String empId, List<PersonAppData> apps) {
        // One transaction covers the delete and every insert. If an insert throws,
        // setTransactionSuccessful is never reached and endTransaction rolls back, so the old list
        // stays. The nested addApp calls re-enter this object's monitor, which Java allows.
        db.beginTransaction();
        try {
            // Rows are inserted in list order, which findAllPersonApp reads back through ORDER BY
            // _id. When the list holds an app id twice, addApp's delete leaves only the later
            // entry.
            db.execSQL("DELETE FROM myapp WHERE enter_code=?", new Object[]{StringUtil.normalize(enterCode)});
            for (PersonAppData app : apps) {
                addApp(enterCode, empId, app);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void delApp(String enterCode, String appId) {
        db.execSQL("DELETE FROM myapp WHERE enter_code=? AND app_id=?",
                new Object[]{StringUtil.normalize(enterCode), appId});
    }

    /** 应用编号对应的应用（最近保存的一条），没有时为 null */
    public synchronized PersonAppData findApp(String appId) {
        // The lookup is not limited to one enterprise code; when the same app id is saved under
        // several, the row with the highest _id wins.
        List<PersonAppData> apps = query("SELECT data FROM myapp WHERE app_id=? ORDER BY _id DESC",
                new String[]{appId});
        return apps.isEmpty() ? null : apps.get(0);
    }

    public synchronized List<PersonAppData> findAllPersonApp(String enterCode, String userId) {
        return query("SELECT data FROM myapp WHERE enter_code=? AND empid=? ORDER BY _id",
                new String[]{StringUtil.normalize(enterCode), StringUtil.normalize(userId)});
    }

    /** 企业号下一级分类为 appClass1Code 的应用 */
    public synchronized List<PersonAppData> findAllAppByCategoryId(String enterCode, String userId,
                                                                   String appClass1Code) {
        List<PersonAppData> result = new ArrayList<PersonAppData>();
        for (PersonAppData app : findAllPersonApp(enterCode, userId)) {
            // appClass1Code must not be null, since equals is called on it; apps whose
            // app_class1_code is null never match.
            if (appClass1Code.equals(app.app_class1_code)) {
                result.add(app);
            }
        }
        return result;
    }

    /** 当前企业号下已保存应用的类别（attr_code / attr_name），按首次出现的顺序，无类别的应用不计 */
    public synchronized ArrayList<PersonAppCategoryData> findAllviewListCategory() {
        LinkedHashMap<String, PersonAppCategoryData> categories = new LinkedHashMap<String, PersonAppCategoryData>();
        // Uses the current company and account from the app settings instead of taking them as
        // parameters.
        AppSettings settings = MyApplication.getInstance().preferences;
        for (PersonAppData app : findAllPersonApp(settings.getCompanyId(), settings.getAccountId())) {
            // Only the first app of each category adds an entry, so its name is the one kept. For
            // example, apps with categories A, B, A give [A, B].
            if (!StringUtil.isEmpty(app.categoryId) && !categories.containsKey(app.categoryId)) {
                PersonAppCategoryData c = new PersonAppCategoryData();
                c.categoryId = app.categoryId;
                c.categoryName = StringUtil.normalize(app.categoryName);
                categories.put(c.categoryId, c);
            }
        }
        return new ArrayList<PersonAppCategoryData>(categories.values());
    }

    private List<PersonAppData> query(String sql, String[] args) {
        List<PersonAppData> apps = new ArrayList<PersonAppData>();
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                // Column 0 is the app's JSON. If any row fails to parse, Gson throws; the finally
                // block still closes the cursor, but the whole query fails.
                apps.add(GSON.fromJson(c.getString(0), PersonAppData.class));
            }
        } finally {
            c.close();
        }
        return apps;
    }

    /** 保存应用提醒，content 如 {"num":"3"} */
    public synchronized void addAppNoti(String appId, String content) {
        // The content string is stored exactly as given; a second notice for the same app replaces
        // the first.
        db.execSQL("INSERT OR REPLACE INTO app_noti(app_id, content) VALUES(?,?)", new Object[]{appId, content});
    }

    public synchronized void delAppNoti(String appId) {
        db.execSQL("DELETE FROM app_noti WHERE app_id=?", new Object[]{appId});
    }

    public synchronized HashMap<String, PersonAppNotiData> getAppNoti() {
        HashMap<String, PersonAppNotiData> notis = new HashMap<String, PersonAppNotiData>();
        Cursor c = db.rawQuery("SELECT app_id, content FROM app_noti", null);
        try {
            while (c.moveToNext()) {
                // The app id is both the map key and the first argument to
                // PersonAppNotiData.parse.
                notis.put(c.getString(0), PersonAppNotiData.parse(c.getString(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return notis;
    }

    /** 保存朋友圈提醒（未读）；同一编号的提醒被替换 */
    public synchronized void addOrUpdateFcNoti(String id, FeedItem item) {
        // Every add or update stores the item as unread ("0") with the current time, so a notice
        // that was already read becomes unread again.
        db.execSQL("INSERT OR REPLACE INTO fc_noti(id, data, is_read, time) VALUES(?,?,?,?)",
                new Object[]{id, GSON.toJson(item), "0", System.currentTimeMillis()});
    }

    public synchronized void clearAllFcNoti() {
        db.execSQL("DELETE FROM fc_noti");
    }

    public synchronized HashMap<String, FeedItem> getAll_NoReadFcNoti() {
        return fcNotis("0");
    }

    public synchronized HashMap<String, FeedItem> getAll_ReadFcNoti() {
        return fcNotis("1");
    }

    /** 全部朋友圈提醒标为已读 */
    public synchronized void updateRead() {
        // Marks every row read; this class offers no way to mark a single notice read.
        db.execSQL("UPDATE fc_noti SET is_read='1'");
    }

    /** 最新的一条未读朋友圈提醒，没有时为 null */
    public synchronized FeedItem getNew_NoReadFcNoti() {
        // The newest time wins. When two notices share a time, the one with the higher rowid comes
        // first.
        Cursor c = db.rawQuery("SELECT data FROM fc_noti WHERE is_read='0' ORDER BY time DESC, rowid DESC LIMIT 1",
                null);
        try {
            return c.moveToFirst() ? GSON.fromJson(c.getString(0), FeedItem.class) : null;
        } finally {
            c.close();
        }
    }

    private HashMap<String, FeedItem> fcNotis(String read) {
        HashMap<String, FeedItem> items = new HashMap<String, FeedItem>();
        // The result is keyed by notice id; a HashMap keeps no order.
        Cursor c = db.rawQuery("SELECT id, data FROM fc_noti WHERE is_read=?", new String[]{read});
        try {
            while (c.moveToNext()) {
                items.put(c.getString(0), GSON.fromJson(c.getString(1), FeedItem.class));
            }
        } finally {
            c.close();
        }
        return items;
    }
}
