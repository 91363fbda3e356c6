/*
 * Loads images for Weex image components into an ImageView. Each request is posted to a task
 * executor with a delay of zero; the posted task then clears the view for an empty URL, skips
 * views without a positive layout width and height, decodes base64 jpg or png data URLs inline,
 * and hands any other URL to Glide with a placeholder. No state is kept between calls.
 */
package com.ralreno.oncon.weex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

import unnamed.TaskExecutor;

public class ImageAdapter implements IWXImgLoaderAdapter {
    public static final String TAG = "ImageAdapter";
    @Override
    public void setImage(final String url , final ImageView view, WXImageQuality quality, WXImageStrategy strategy) {

        // All the work below runs inside this Runnable, not directly in setImage.
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    view.setImageBitmap(null);
                    return;
                }

                // A view whose layout width or height is zero or negative (MATCH_PARENT is -1,
                // WRAP_CONTENT is -2) gets no image and keeps whatever it already showed.
                if(view.getLayoutParams().width <= 0 || view.getLayoutParams().height <= 0) {
                    return;
                }

                if(url.startsWith("data:image/jpg;base64,")){
                    // replace removes the prefix and leaves the raw payload, so
                    // "data:image/jpg;base64,AAAA" becomes "AAAA".
                    String baseImg = url.replace("data:image/jpg;base64,","");
                    Bitmap bitmap = base64ToBitmap(baseImg);
                    view.setImageBitmap(bitmap);
                }else if(url.startsWith("data:image/png;base64,")){
                    String baseImg = url.replace("data:image/png;base64,","");
                    Bitmap bitmap = base64ToBitmap(baseImg);
                    view.setImageBitmap(bitmap);
                }else{
                    String target = url;
                    if(url.startsWith("//")){
                        target = "http:" + url;
                    }
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.defaultpic);
                    Glide.with(MyApplication.getInstance())
                            .load(target)
                            .apply(options)
                            .into(view);
                }
            }
        }, 0);
    }

    private Bitmap base64ToBitmap(String base64Data) {
        // Malformed base64 makes Base64.decode throw IllegalArgumentException; bytes that
        // BitmapFactory cannot decode give a null bitmap, which clears the view.
        byte[] bytes = Base64.decode(base64Data, Base64.NO_WRAP);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap;
    }

}
