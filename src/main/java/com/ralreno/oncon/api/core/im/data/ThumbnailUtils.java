package com.ralreno.oncon.api.core.im.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralreno.core.util.Log;

import unnamed.AppConstants;
import unnamed.BitmapSaver;
import unnamed.BitmapUtil;

/**
 * Scaled-down copies of pictures for sending.
 */
public class ThumbnailUtils {

    /** MINI_KIND: at most 1280 x 1280; MICRO_KIND: at most 320 x 320 */
    public static final int MINI_KIND = 1;
    public static final int MICRO_KIND = 3;

    /**
     * writes srcPath, scaled down into the kind's box when larger, as dstPath (which may be srcPath); recycle: the
     * decoded copy is recycled once written
     */
    public static void createImageThumbnail(String dstPath, String srcPath, int kind, boolean recycle) {
        int box = kind == MICRO_KIND ? 320 : 1280;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, bounds);
            Bitmap bitmap = bounds.outWidth > box || bounds.outHeight > box
                    ? BitmapUtil.decodeScaledBitmap(srcPath, box, box) : BitmapFactory.decodeFile(srcPath);
            BitmapSaver.save(null, dstPath, recycle, bitmap);
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, "thumbnail of " + srcPath + " failed", e);
        }
    }

    /** a copy of src scaled down to MINI_KIND's box as dst (PNG for a ".png" name) */
    public static void createCompress(android.content.Context context, java.io.File src, java.io.File dst) {
        createImageThumbnail(dst.getPath(), src.getPath(), MINI_KIND, false);
    }
}
