/*
 * Launches a photo-file picker activity and reports the chosen file path back to a listener as
 * JSON, without reading or encoding the file. A single instance is shared through a static field;
 * getInstance keeps the first context and listener until clear() is called.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.app.getphoto.GetPhotoFileActivity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringUtil2;

public class GetPhotoFile implements Serializable {
    private Context ctx;
    private static final long serialVersionUID = 1L;
    private GetPhotoListener mGetPhotoListener;
    private static GetPhotoFile instance;
    public static GetPhotoFile getInstance(Context ctx,
            GetPhotoListener mGetPhotoListener) {
        if (instance == null) {
            instance = new GetPhotoFile(ctx, mGetPhotoListener);
        }
        return instance;
    }

    public static void clear() {
        instance = null;
    }

    private GetPhotoFile(Context ctx, GetPhotoListener mGetPhotoListener) {
        this.ctx = ctx;
        this.mGetPhotoListener = mGetPhotoListener;
    }

    /**
     * Starts GetPhotoFileActivity with source and rate as extras. The outcome arrives separately
     * through returnPhoto.
     */
    public void getPhoto(String source, String rate) {
        Intent intent = new Intent(ctx, GetPhotoFileActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("rate", rate);
        ctx.startActivity(intent);
    }

    public void returnPhoto(String path) {
        // 0 失败
        // 1 成功
        JSONObject photo = new JSONObject();
        try {
            // An empty path gives only {"status":"0"}. Otherwise imagePath is the given path and
            // imageType is always "png", whatever the file actually is.
            if (StringUtil2.isEmpty(path)) {
                photo.put("status", "0");
            } else {
                photo.put("imagePath", path);
                photo.put("imageType", "png");
                photo.put("status", "1");
            }
        } catch (Exception e) {
            // 0 失败
            // 1 成功
            String mstatus = "0";
            // In this class, failures set status "0" without logging anything.
            try {
                photo.put("status", mstatus);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } catch (Error e) {
            // 0 失败
            // 1 成功
            String mstatus = "0";
            try {
                photo.put("status", mstatus);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } finally {
            // Invoked on every outcome, passing the JSON text and the original path.
            if (mGetPhotoListener != null) {
                mGetPhotoListener.getPhoto(photo.toString(), path);
            }
        }
    }

    public interface GetPhotoListener {
        void getPhoto(String object, String imagePath);
    }
}
