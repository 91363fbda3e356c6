package com.ralreno.core.util.js.handler;

import android.app.Activity;
import android.content.Context;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.rhtx.wxapi.WXEntryActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWXUserInfoJSHandler extends ScreenJSHandler {

    private Context cxt;

    public void setContext(Context ct) {
	cxt = ct;
    }

    @Override
    public void deal() throws JSONException {
	UMAuthListener umAuthListener = new UMAuthListener() {
	    /**
	     * @desc 授权开始的回调
	     * @param platform
	     *            平台名称
	     */
	    @Override
	    public void onStart(SHARE_MEDIA platform) {
	    }

	    /**
	     * @desc 授权成功的回调
	     * @param platform
	     *            平台名称
	     * @param action
	     *            行为序号，开发者用不上
	     * @param data
	     *            用户资料返回
	     */
	    @Override
	    public void onComplete(SHARE_MEDIA platform, int action,
		    Map<String, String> data) {
		JSONObject jb = new JSONObject();
		for (String key : data.keySet()) {
		    String value = data.get(key);
		    try {
			jb.put(key, value);
		    } catch (JSONException e) {
			e.printStackTrace();
		    }
		}
		try {
		    returnRes(jb);
		} catch (JSONException e) {
		    e.printStackTrace();
		}
	    }

	    /**
	     * @desc 授权失败的回调
	     * @param platform
	     *            平台名称
	     * @param action
	     *            行为序号，开发者用不上
	     * @param t
	     *            错误原因
	     */
	    @Override
	    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
		try {
		    returnFailResNew();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }

	    /**
	     * @desc 授权取消的回调
	     * @param platform
	     *            平台名称
	     * @param action
	     *            行为序号，开发者用不上
	     */
	    @Override
	    public void onCancel(SHARE_MEDIA platform, int action) {
		try {
		    returnFailResNew();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	};

	// WeChat answers to WXEntryActivity, which trades the code for the token and the user's openid
	WXEntryActivity.setJsHandlerListener(answer());
	UMShareAPI.get(MyApplication.getInstance()).getPlatformInfo(
		(Activity) webView.getmContext(), SHARE_MEDIA.WEIXIN,
		umAuthListener);

    }

}
