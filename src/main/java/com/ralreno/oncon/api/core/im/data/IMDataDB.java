package com.ralreno.oncon.api.core.im.data;

import com.ralreno.oncon.application.MyApplication;

import java.io.File;

/**
 * Where the IM keeps its files: FILE_TEMP_DIC, the folder of temporary files (in the app's cache), ending with a
 * separator.
 */
public class IMDataDB {

    public static String FILE_TEMP_DIC = tempDir();

    private static String tempDir() {
        MyApplication app = MyApplication.getInstance();
        File base = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
        File dir = new File(base, "oncon" + File.separator + "temp");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
