package com.taobao.weex.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Weex SDK's WXFileUtils: reads a page's bundle from the app's assets or from a file.
 */
public class WXFileUtils {

    /** the asset at path as text, null when there is none */
    public static String loadAsset(String path, Context context) {
        if (context == null || path == null || path.length() == 0) {
            return null;
        }
        try {
            return read(context.getAssets().open(path));
        } catch (IOException e) {
            WXLogUtils.e("WXFileUtils loadAsset: ", e);
            return null;
        }
    }

    /** the file at path as text, else the asset at path, null when there is neither */
    public static String loadFileOrAsset(String path, Context context) {
        try {
            return read(new FileInputStream(path));
        } catch (IOException e) {
            return loadAsset(path.startsWith("/") ? path.substring(1) : path, context);
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
