/*
 * Gives SessionUtil's key-value operations a file backing by overriding load and save. Every call
 * reads the appid's JSON file into a fresh map, and every change writes the whole map back.
 * SessionUtil's public methods are synchronized and this class keeps one shared instance, so reads
 * and writes through that instance do not overlap. The Local methods only forward to the session
 * methods, so their answers and failure rules are the same.
 */
package com.ralreno.core.util.js;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 本地存储：每个应用（appid）一组键值，存在应用私有目录的文件里（weex_local/appid），重启后还在。
 * 回答与 SessionUtil 相同。
 */
public class LocalFileUtil extends SessionUtil {

    private static LocalFileUtil instance;

    public static synchronized LocalFileUtil getInstance() {
        if (instance == null) {
            instance = new LocalFileUtil();
        }
        return instance;
    }

    /**
     * Each appid gets one file under files/weex_local, named by the URL-encoded appid.
     * SessionUtil's check has already refused an empty appid before load reaches this.
     */
    private static File file(Context ctx, String appid) throws Exception {
        return new File(new File(ctx.getFilesDir(), "weex_local"), URLEncoder.encode(appid, "UTF-8"));
    }

    @Override
    protected LinkedHashMap<String, String> load(Context ctx, String appid) throws Exception {
        LinkedHashMap<String, String> store = new LinkedHashMap<String, String>();
        File f = file(ctx, appid);
        // A missing file means nothing is stored yet and yields an empty map rather than a
        // failure.
        if (f.exists()) {
            byte[] data = new byte[(int) f.length()];
            FileInputStream in = new FileInputStream(f);
            try {
                // read may return fewer bytes than asked for, so the loop keeps reading until the
                // buffer, which is sized from the file length, is full.
                int n = 0;
                while (n < data.length) {
                    n += in.read(data, n, data.length - n);
                }
            } finally {
                in.close();
            }
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            // Keys are copied in the JSON object's iteration order, and getString turns any
            // non-string value into its text.
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                store.put(key, json.getString(key));
            }
        }
        return store;
    }

    @Override
    protected void save(Context ctx, String appid, LinkedHashMap<String, String> store) throws Exception {
        File f = file(ctx, appid);
        // The weex_local directory is created on the first save; mkdirs leaves an existing
        // directory as it is.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        try {
            // The whole map is serialized as one JSON object that overwrites the file, so a
            // removed or cleared key disappears from disk as well.
            out.write(new JSONObject((Map<String, String>) store).toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public String setLocalItem(Context ctx, String appid, String key, String value) {
        return setSessionItem(ctx, appid, key, value);
    }

    public String getLocalItem(Context ctx, String appid, String key) {
        return getSessionItem(ctx, appid, key);
    }

    public String removeLocalItem(Context ctx, String appid, String key) {
        return removeSessionItem(ctx, appid, key);
    }

    public String clearLocalStore(Context ctx, String appid) {
        return clearSessionStore(ctx, appid);
    }

    public String getLocalLength(Context ctx, String appid) {
        return getSessionLength(ctx, appid);
    }

    public String getLocalAllKeys(Context ctx, String appid) {
        return getSessionAllKeys(ctx, appid);
    }
}
