/*
 * Serves the page's bank card recognition request in two steps. It first obtains an OCR access
 * token, and only on success registers a listener and opens RecognizeBankCardActivity. The
 * activity's result comes back through that listener. A null result, or an error while replying,
 * is turned into a failure reply.
 */
package com.ralreno.core.util.js.handler;

import android.app.Activity;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.ralreno.oncon.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ToastUtil;

/**
 * 银行卡识别
 */
public class RecognizeBankCardJSHandler extends BaseJSHandler {
    boolean hasGotToken = false;

    @Override
    public void deal() throws JSONException {
	OCR.getInstance(webView.getContext()).initAccessToken(
		new OnResultListener<AccessToken>() {
		    @Override
		    public void onResult(AccessToken accessToken) {
			accessToken.getAccessToken();
			hasGotToken = true;

			// Set before start so the activity finds it when its result arrives; the web view's
			// context must be an Activity for the cast to hold.
			RecognizeBankCardActivity
				.setJsHandlerListener(new JSHandlerListener() {
				    @Override
				    public void dealed(JSONObject obj) {
					try {
					    if (obj == null) {
						returnFailRes();
					    } else {
						returnRes(obj);
					    }
					} catch (Exception e) {
					    try {
						returnFailRes();
					    } catch (Exception e1) {
						e1.printStackTrace();
					    }
					}
				    }
				});

			RecognizeBankCardActivity.start((Activity) webView
				.getContext());
		    }

		    @Override
		    public void onError(OCRError error) {
			// A token failure shows a toast with the error message and replies failure without
			// opening the activity.
			error.printStackTrace();
			ToastUtil.makeText(
				webView.getContext(),
				webView.getContext().getString(
					R.string.licence_get_token_fail)
					+ ":" + error.getMessage(),
				Toast.LENGTH_SHORT).show();
			try {
			    returnFailRes();
			} catch (Exception e1) {
			    e1.printStackTrace();
			}
		    }
		}, webView.getContext().getApplicationContext());
    }
}
