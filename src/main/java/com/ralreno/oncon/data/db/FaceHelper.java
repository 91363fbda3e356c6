/*
 * Shows a picture from a local file when that file exists, or else asks Glide to load the URL with
 * a placeholder. The local file is decoded at full size on the calling thread, and a file that
 * fails to decode leaves the view with a null bitmap.
 */
package com.ralreno.oncon.data.db;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * 图片显示：本地已存有时直接显示，否则用 Glide 加载网络图片（加载完成前显示默认图）
 */
public class FaceHelper {

    public static void loadPicByGlide(Context context, String url, String localPath, int defaultResId,
                                      ImageView imageView) {
        if (new File(localPath).exists()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(localPath));
        } else {
            Glide.with(context).load(url).apply(new RequestOptions().placeholder(defaultResId)).into(imageView);
        }
    }
}
