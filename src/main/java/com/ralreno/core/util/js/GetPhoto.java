/*
 * Launches a single-photo activity and, through returnPhoto, turns one chosen image path into a
 * JSON string. That string carries the image as Base64 along with its path and MIME type, and is
 * passed with the path to a listener. One instance is shared through a static field; getInstance
 * creates it with the first context and listener, and it is kept until clear(). The image is not
 * encoded directly: a compressed copy is written to a temporary file under external storage, and
 * that copy is read back and encoded.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.app.getphoto.GetPhotoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;

public class GetPhoto implements Serializable {
    private Context ctx;
    private static final long serialVersionUID = 1L;
    private GetPhotoListener mGetPhotoListener;
    private static GetPhoto instance;
    /**
     * The arguments matter only on the first call after clear(). Otherwise the existing instance
     * keeps its original context and listener.
     */
    public static GetPhoto getInstance(Context ctx,
            GetPhotoListener mGetPhotoListener) {
        if (instance == null) {
            instance = new GetPhoto(ctx, mGetPhotoListener);
        }
        return instance;
    }

    public static void clear() {
        instance = null;
    }

    private GetPhoto(Context ctx, GetPhotoListener mGetPhotoListener) {
        this.ctx = ctx;
        this.mGetPhotoListener = mGetPhotoListener;
    }

    /**
     * Passes source and rate to GetPhotoActivity as string extras. The result is delivered later
     * through returnPhoto, not returned here.
     */
    public void getPhoto(String source, String rate) {
        Intent intent = new Intent(ctx, GetPhotoActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("rate", rate);
        ctx.startActivity(intent);
    }

    public void returnPhoto(String path) {
        // 0 失败
        // 1 成功
        JSONObject photo = new JSONObject();
        try {
            // A null or empty path gives status "0", with image, imagePath and imageType all
            // empty.
            if (TextUtils.isEmpty(path)) {
                photo.put("status", "0");
                photo.put("image", "");
                photo.put("imagePath", "");
                photo.put("imageType", "");
            } else {
            	// 压缩
            	// 获取正常显示的图片的高宽
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true; // 仅仅解码边缘区域
                // A bounds-only decode reads the MIME type without loading the pixels.
                BitmapFactory.decodeFile(path, opts);
                File source=new File(path);
                String result = Environment.getExternalStorageDirectory() + File.separator + ctx.getPackageName() + File.separator + "oncon" + File.separator + "temp"
                        + File.separator + System.currentTimeMillis() + ".png";
                File dest = new File(result);
                ThumbnailUtils.createCompress(ctx,source, dest);
                String imgPhotoBase64String = "";
                InputStream in = null;
                try {
                    in = new FileInputStream(dest);
                    byte[] data = new byte[(int) dest.length()];
                    in.read(data);
                    in.close();
                    // NO_WRAP yields one-line Base64. If the copy cannot be read, image stays ""
                    // but status is still set to "1" below.
                    imgPhotoBase64String = new String(Base64.encode(data, Base64.NO_WRAP));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                photo.put("image", imgPhotoBase64String);
                photo.put("imagePath", path);
                // Unlike the multi-photo result, the full MIME type is stored here, such as
                // "image/jpeg".
                photo.put("imageType", opts.outMimeType);
                photo.put("status", "1");
            }
        } catch (Exception e) {
            // 0 失败
            // 1 成功
            String mstatus = "0";
            try {
                photo.put("status", mstatus);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
        } catch (Error e) {
            // 0 失败
            // 1 成功
            String mstatus = "0";
            // Errors such as OutOfMemoryError are also turned into status "0".
            try {
                photo.put("status", mstatus);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
        } finally {
            // Called after every outcome, and always with the original path, even when status is
            // "0".
            if (mGetPhotoListener != null) {
                mGetPhotoListener.getPhoto(photo.toString(), path);
            }
        }
    }

    public interface GetPhotoListener {
        void getPhoto(String object, String imagePath);
    }
}
