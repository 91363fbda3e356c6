/*
 * Launches a multi-photo picker activity and, through returnPhoto, turns a list of chosen image
 * paths into one JSON object that is handed to a listener. A single shared instance is kept in a
 * static field: getInstance creates it on first use with the given context and listener, and later
 * calls return that same instance until clear() drops it. For each path, returnPhoto reads the
 * image's MIME type, writes a compressed copy to a temporary file and Base64-encodes that copy.
 * The listener is called once per returnPhoto call, whether building the result succeeds or not.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.app.getphoto.GetMultiplePhotosActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;

public class GetMultiplePhotos implements Serializable {
    private Context ctx;
    private static final long serialVersionUID = 1L;
    private GetMultiplePhotosListener mGetPhotoListener;
    private static GetMultiplePhotos instance;
    /**
     * The arguments are used only when no instance exists yet. Later calls get back the first
     * context and listener even if they pass others, so call clear() before switching callers.
     */
    public static GetMultiplePhotos getInstance(Context ctx,
            GetMultiplePhotosListener mGetPhotoListener) {
        if (instance == null) {
            instance = new GetMultiplePhotos(ctx, mGetPhotoListener);
        }
        return instance;
    }

    public static void clear() {
        instance = null;
    }

    private GetMultiplePhotos(Context ctx,
            GetMultiplePhotosListener mGetPhotoListener) {
        this.ctx = ctx;
        this.mGetPhotoListener = mGetPhotoListener;
    }

    /**
     * Only starts GetMultiplePhotosActivity with maxNum and rate as string extras. Nothing is
     * returned here; the result is built separately in returnPhoto.
     */
    public void getPhotos(
            String maxNum, String rate) {
        Intent intent = new Intent(ctx, GetMultiplePhotosActivity.class);
        intent.putExtra("maxNum", maxNum);
        intent.putExtra("rate", rate);
        ctx.startActivity(intent);
    }

    /**
     * Result shape:
     * {"status":"1","images":[{"image":base64,"imageType":subtype,"imageName":path},...]}. A null
     * or empty list gives status "0" with one entry whose fields are all empty strings.
     */
    public void returnPhoto(List<String> paths) {
        // 0 失败
        // 1 成功
        String mstatus = "0";
        JSONObject photo = new JSONObject();
        try {
            if (paths != null && paths.size() > 0) {
                // 图片编码
                JSONArray imageArray = new JSONArray();
                for (String path : paths) {
                    JSONObject image = new JSONObject();
                    String imgPhotoBase64String = "";
                    // 获取正常显示的图片的高宽
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // A bounds-only decode fills outMimeType without loading the pixels into
                    // memory.
                    opts.inJustDecodeBounds = true; // 仅仅解码边缘区域
                    BitmapFactory.decodeFile(path, opts);
                    File source = new File(path);
                    // The temp copy is named after the current time in milliseconds, as in
                    // <external storage>/<package>/oncon/temp/<millis>.png.
                    String result = Environment.getExternalStorageDirectory() + File.separator + ctx.getPackageName() + File.separator + "oncon" + File.separator + "temp"
                            + File.separator + System.currentTimeMillis() + ".png";
                    File dest = new File(result);
                    ThumbnailUtils.createCompress(ctx, source, dest);
                    InputStream in = null;
                    try {
                        in = new FileInputStream(dest);
                        byte[] data = new byte[(int) dest.length()];
                        in.read(data);
                        in.close();
                        // NO_WRAP keeps the Base64 text on one line, so it fits in a JSON string.
                        // If the copy cannot be read, image stays "" and the entry is still added.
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

                    image.put("image", imgPhotoBase64String);
                    // Keeps only the text after the slash, so "image/jpeg" becomes "jpeg". If the
                    // bounds decode could not read the file, outMimeType is null, this call
                    // throws, and the outer catch reports status "0".
                    image.put("imageType",
                            opts.outMimeType.substring(
                                    opts.outMimeType.indexOf("/") + 1,
                                    opts.outMimeType.length()));
                    image.put("imageName", path);
                    imageArray.put(image);
                }
                photo.put("status", "1");
                photo.put("images", imageArray);
            } else {
                JSONArray images = new JSONArray();
                JSONObject image = new JSONObject();
                image.put("image", "");
                image.put("imageType", "");
                image.put("imageName", "");
                images.put(image);
                photo.put("images", images);
                photo.put("status", "0");
            }
        } catch (Exception e) {
            try {
                photo.put("status", mstatus);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
        } catch (Error e) {
            try {
                photo.put("status", mstatus);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
        } finally {
            // Runs after every outcome. After an exception the object holds only status "0",
            // because images is added only once the whole loop has finished.
            if (mGetPhotoListener != null) {
                mGetPhotoListener.getPhoto(photo);
            }
        }
    }

    /**
     * Returns the text after the last dot, so "a.b.png" gives "png". A null or empty name, a name
     * with no dot, or a name ending in a dot such as "photo." is returned unchanged.
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    public interface GetMultiplePhotosListener {
        void getPhoto(JSONObject object);
    }
}
