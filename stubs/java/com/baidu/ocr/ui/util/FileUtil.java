package com.baidu.ocr.ui.util;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the Baidu OCR UI module's FileUtil: the file the camera screen saves its picture in.
 */
public class FileUtil {

    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
