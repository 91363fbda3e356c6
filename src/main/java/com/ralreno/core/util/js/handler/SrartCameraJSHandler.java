/*
 * Opens the camera for the page and replies with the captured media once MediaPicker's callback
 * delivers it.
 */
package com.ralreno.core.util.js.handler;

import com.ralreno.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonMap;
import unnamed.MediaPicker;

public class SrartCameraJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
	Log.debug("js接口 上传文件SrartCameraJSHandler params："+req);
	JSONObject params = req.getJSONObject("params");
	if (params == null) {
	    returnFailRes("req params not exists");
	    return;
	}

	// An absent type or videoMaxTime is passed on as an empty string, leaving its handling to
	// MediaPicker.
	String type = params.has("type") ? params.getString("type") : "";
	String videoMaxTime = params.has("videoMaxTime") ? params
		.getString("videoMaxTime") : "";
	MediaPicker mp = MediaPicker
		.getInstance(webView.getmContext(), new MediaPicker.ResultCallback() {
		    @Override
		    public void deal(final JsonMap res) throws JSONException {
			// The reply is posted to the web view's thread, and release is called right after
			// posting, without waiting for the posted reply to run.
			webView.post(new Runnable() {

			    @Override
			    public void run() {
				try {
				    returnResNew(res);
				} catch (JSONException e) {
				    e.printStackTrace();
				}
			    }
			});
			MediaPicker.release();
		    }
		});
	mp.openCamera(type, videoMaxTime);

    }
}
