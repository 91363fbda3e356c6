/*
 * Keeps per-appid key-value maps and answers each operation with a JSON string. Each public method
 * is synchronized. It validates the appid through check, gets the map from load, reads or changes
 * it, and calls save after a change. load and save are the hooks a subclass overrides to back the
 * maps with storage. Here load keeps the maps in memory inside the shared instance, and save does
 * nothing. Exceptions from any step become a status "0" answer through fail.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;

import unnamed.AppConstants;

/**
 * 会话存储：每个应用（appid）一组键值，保存到应用退出为止。每个方法回答一段 JSON：status "1" 成功（取到的值、
 * 个数、所有的键在 value、length、keys 里），"0" 失败（desc 是原因）。
 */
public class SessionUtil {

    private static SessionUtil instance;

    /**
     * Holds one insertion-ordered map per appid, and that order is what getSessionAllKeys reports.
     * Only this class's load uses it, so a subclass that overrides load leaves it empty.
     */
    private final HashMap<String, LinkedHashMap<String, String>> stores = new HashMap<String, LinkedHashMap<String, String>>();

    public static synchronized SessionUtil getInstance() {
        if (instance == null) {
            instance = new SessionUtil();
        }
        return instance;
    }

    /** appid 的键值（LocalFileUtil 从文件读出） */
    protected LinkedHashMap<String, String> load(Context ctx, String appid) throws Exception {
        // The appid's map is created on first use, so a read for an unknown appid sees an empty
        // map rather than an error.
        LinkedHashMap<String, String> store = stores.get(appid);
        if (store == null) {
            store = new LinkedHashMap<String, String>();
            stores.put(appid, store);
        }
        return store;
    }

    /** appid 的键值改过之后（LocalFileUtil 写回文件） */
    protected void save(Context ctx, String appid, LinkedHashMap<String, String> store) throws Exception {
    }

    public synchronized String setSessionItem(Context ctx, String appid, String key, String value) {
        // An empty or null key is refused before the store is touched. A null value is accepted
        // and stored as null.
        if (TextUtils.isEmpty(key)) {
            return fail("key is empty");
        }
        try {
            // check runs as the argument, so an empty appid throws before load and comes back as
            // desc "appid is empty".
            LinkedHashMap<String, String> store = load(ctx, check(appid));
            store.put(key, value);
            // save is called after every change; in LocalFileUtil this rewrites the appid's file.
            save(ctx, appid, store);
            return success(null, null);
        } catch (Exception e) {
            return fail(e.getMessage());
        }
    }

    public synchronized String getSessionItem(Context ctx, String appid, String key) {
        try {
            LinkedHashMap<String, String> store = load(ctx, check(appid));
            // containsKey tells a missing key apart from one stored with null. For the latter, put
            // with null leaves value out, so the answer is just status "1".
            if (!store.containsKey(key)) {
                return fail("no such key");
            }
            return success("value", store.get(key));
        } catch (Exception e) {
            return fail(e.getMessage());
        }
    }

    public synchronized String removeSessionItem(Context ctx, String appid, String key) {
        try {
            LinkedHashMap<String, String> store = load(ctx, check(appid));
            // Removing an absent key is not an error: the store is still saved and the answer is
            // status "1".
            store.remove(key);
            save(ctx, appid, store);
            return success(null, null);
        } catch (Exception e) {
            return fail(e.getMessage());
        }
    }

    public synchronized String clearSessionStore(Context ctx, String appid) {
        try {
            LinkedHashMap<String, String> store = load(ctx, check(appid));
            store.clear();
            save(ctx, appid, store);
            return success(null, null);
        } catch (Exception e) {
            return fail(e.getMessage());
        }
    }

    public synchronized String getSessionLength(Context ctx, String appid) {
        try {
            // The count comes back as a number; after setting keys a and b, the answer is
            // {"status":"1","length":2}.
            return success("length", load(ctx, check(appid)).size());
        } catch (Exception e) {
            return fail(e.getMessage());
        }
    }

    public synchronized String getSessionAllKeys(Context ctx, String appid) {
        try {
            // Keys are listed in first-insertion order. Setting an existing key again keeps its
            // place, because LinkedHashMap does not reorder on re-put.
            return success("keys", new JSONArray(load(ctx, check(appid)).keySet()));
        } catch (Exception e) {
            return fail(e.getMessage());
        }
    }

    private static String check(String appid) {
        if (TextUtils.isEmpty(appid)) {
            throw new IllegalArgumentException("appid is empty");
        }
        return appid;
    }

    /**
     * With a null key only the status is written, which is how the change operations answer.
     */
    private static String success(String key, Object value) throws Exception {
        JSONObject json = new JSONObject().put("status", "1");
        if (key != null) {
            json.put(key, value);
        }
        return json.toString();
    }

    private static String fail(String desc) {
        // desc may be null when the exception had no message. The log then shows "store: null",
        // and put with null leaves desc out of the answer.
        Log.e(AppConstants.LOG_TAG, "store: " + desc);
        JSONObject json = new JSONObject();
        try {
            json.put("status", "0").put("desc", desc);
        } catch (Exception e) {
            Log.e(e);
        }
        return json.toString();
    }
}
