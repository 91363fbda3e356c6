/*
 * Opens the media picker with the page's "maxNum" and "isSupportVideo" values, using empty strings
 * when either is absent. The picker's result goes back to the page as a nested object via
 * returnResNew. The reply is posted to the view rather than sent from the callback directly, and
 * the picker singleton is released after each result.
 */
package com.ralreno.core.util.js.handler;

import com.ralreno.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonMap;
import unnamed.MediaPicker;

public class GetPthotOrVideoJSHander extends BaseJSHandler {
    @Override
    public void deal() throws JSONException {
        Log.debug("js接口 上传文件GetPthotOrVideoJSHander params："+req);
        JSONObject jsonObject = req.getJSONObject("params");
        if (jsonObject == null) {
            returnFailRes("req params not exists");
            return;
        }
        String maxNum=jsonObject.has("maxNum")?jsonObject.getString("maxNum"):"";
        String isSupportVideo=jsonObject.has("isSupportVideo")?jsonObject.getString("isSupportVideo"):"";
        MediaPicker.getInstance(webView.getmContext(), new MediaPicker.ResultCallback() {
            @Override
            public void deal(final JsonMap res) throws JSONException {
                // release runs right after the post is queued, before the posted reply runs; the
                // reply uses only the result object already captured.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.debug("tag","调用了GetPthotOrVideoJSHander ");
                            returnResNew(res);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                //用于回收资源
                MediaPicker.release();
            }
        }).openAlbum(maxNum,isSupportVideo);
    }
}
