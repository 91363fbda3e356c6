/*
 * Opens the app-center screen with needBack set and answers status "1" at once, without waiting
 * for that screen to close.
 */
package com.ralreno.core.util.js.handler;

import android.content.Intent;

import com.ralreno.oncon.activity.AppCenterNewFragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开应用中心页面（AppCenterNewFragmentActivity），其返回键回到页面
 */
public class StartAppCenterPageJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        webView.getContext().startActivity(new Intent(webView.getContext(), AppCenterNewFragmentActivity.class)
                .putExtra("needBack", true));
        returnRes(new JSONObject().put("status", "1"));
    }
}
