/*
 * Runs one bank card recognition for the JS bridge. It opens the OCR camera screen in bank card
 * mode and sends the saved image to the recognition service. The result goes to the static
 * listener set beforehand with setJsHandlerListener. The listener is cleared on first use, so each
 * start reports at most once, whether by result, cancel or back press.
 */
package com.ralreno.core.util.js.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.baidu.ocr.ui.RecognizeService;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.util.FileUtil;
import com.ralreno.oncon.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡识别页面
 */
public class RecognizeBankCardActivity extends Activity {

    public static final String STATUS_FAIL = "0";// 失败
    public static final String STATUS_SUCCESS = "1";// 成功
    String appid;
    String method;
    JSONObject data;

    /**
     * Static so the handler can register before the activity exists; it must be set before start
     * is called.
     */
    static JSHandlerListener JSHandlerListener;

    public static void setJsHandlerListener(JSHandlerListener o) {
	JSHandlerListener = o;
    }

    public static void start(Activity a) {
	a.startActivity(new Intent(a, RecognizeBankCardActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_third_plugin_auth);
	// A restored instance does not launch the camera again, since the first request's result still
	// arrives in onActivityResult.
	if (savedInstanceState != null) {
	    return;
	}
	Intent ig = new Intent(this, CameraActivity.class);
	ig.putExtra("outputFilePath", FileUtil
		.getSaveFile(getApplicationContext()).getAbsolutePath());
	ig.putExtra("contentType", "bankCard");
	startActivityForResult(ig, 111);
    }

    private JSONObject genFailRes() {
	JSONObject jb = new JSONObject();
	try {
	    jb.put("status", STATUS_FAIL);
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return jb;
    }

    private JSONObject genFailRes(String desc) {
	JSONObject jb = new JSONObject();
	try {
	    jb.put("status", STATUS_FAIL);
	    jb.put("desc", desc);

	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return jb;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);

	// Copied to a final local and cleared before the asynchronous recognition. The callback still
	// has it after finish(), and a later back press cannot report a second time.
	final JSHandlerListener listener = JSHandlerListener;
	JSHandlerListener = null;
	if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
	    RecognizeService.recBankCard(this, FileUtil.getSaveFile(
		    getApplicationContext()).getAbsolutePath(),
		    new RecognizeService.ServiceListener() {
			@Override
			public void onResult(String result) {
			    try {

				JSONObject res = new JSONObject(result);
				// The service's JSON text is returned as is, with status "1" added; text that does
				// not parse reaches the listener as null.
				res.put("status", STATUS_SUCCESS);

				listener.dealed(res);

			    } catch (JSONException e) {
				e.printStackTrace();
				listener.dealed(null);
			    }
			}
		    });
	} else if (listener != null) {
	    listener.dealed(genFailRes("operate canceled"));
	}
	finish();

    }

    @Override
    public void onBackPressed() {

	if (JSHandlerListener != null) {
	    JSHandlerListener.dealed(genFailRes("operate canceled"));
	    JSHandlerListener = null;
	}

	super.onBackPressed();
    }
}
