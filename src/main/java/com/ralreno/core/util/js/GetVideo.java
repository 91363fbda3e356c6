package com.ralreno.core.util.js;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;

/**
 * Answers a page's request for a video recorded by the camera screen: the uploaded video's address or the local
 * file. Keeps one shared instance, made anew for the page
 * that asks (a listener given).
 */
public class GetVideo {

    private static GetVideo instance;

    private final GetVideoListener listener;

    public static synchronized GetVideo getInstance(Context ctx, GetVideoListener listener) {
        if (instance == null || listener != null) {
            instance = new GetVideo(ctx, listener);
        }
        return instance;
    }

    private GetVideo(Context ctx, GetVideoListener listener) {
        this.listener = listener;
    }

    /** {status, videoUrl}; "" (cancelled) gives status "0" */
    public void returnVideo(String url) {
        answer("videoUrl", url);
    }

    /** {status, videoPath}; "" (cancelled) gives status "0" */
    public void returnVideoLocal(String path) {
        answer("videoPath", path);
    }

    private void answer(String key, String value) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", TextUtils.isEmpty(value) ? "0" : "1");
            json.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        if (listener != null) {
            listener.getVideo(json.toString());
        }
    }

    public interface GetVideoListener {
        void getVideo(String json);
    }
}
