package com.ralreno.core.util.js.handler;

import android.content.Intent;

import com.ralreno.oncon.activity.AppCenterNewFragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开应用中心页面（AppCenterNewFragmentActivity）
 */
public class StartAppCenterPageJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        webView.getContext().startActivity(new Intent(webView.getContext(), AppCenterNewFragmentActivity.class));
        returnRes(new JSONObject().put("status", "1"));
    }
}
