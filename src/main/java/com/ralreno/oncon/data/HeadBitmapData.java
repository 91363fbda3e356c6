package com.ralreno.oncon.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.HashMap;

import unnamed.LoginManager;

/**
 * The head pictures of people by mobile: read from the app's head store (files/head/MOBILE.png) on a worker thread,
 * kept in memory, and handed to the caller's callback once one is there.
 */
public class HeadBitmapData {

    public interface LoadHeadBitmapCallback {
        void headBitmapLoaded(String mobile, Bitmap bitmap);
    }

    private static HeadBitmapData instance;

    private final HashMap<String, Bitmap> heads = new HashMap<String, Bitmap>();

    public static synchronized HeadBitmapData getInstance() {
        if (instance == null) {
            instance = new HeadBitmapData();
        }
        return instance;
    }

    /** the file that holds mobile's head picture */
    private static File getHeadFile(String mobile) {
        return LoginManager.getAvatarFile(mobile, ".png");
    }

    /** the head picture in memory, null when none was loaded */
    public synchronized Bitmap getHeadBitmap(String mobile) {
        return heads.get(mobile);
    }

    /** loads mobile's head picture (again when reload, else only when not in memory) and calls back when found */
    public void loadHeadBitmap(final String mobile, final boolean reload, final LoadHeadBitmapCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getHeadBitmap(mobile);
                if (bitmap == null || reload) {
                    File file = getHeadFile(mobile);
                    bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
                    if (bitmap != null) {
                        synchronized (HeadBitmapData.this) {
                            heads.put(mobile, bitmap);
                        }
                    }
                }
                if (bitmap != null && callback != null) {
                    callback.headBitmapLoaded(mobile, bitmap);
                }
            }
        }).start();
    }
}
