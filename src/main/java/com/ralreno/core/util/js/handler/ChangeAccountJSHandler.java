/*
 * Sends the account-change broadcast using the view's context, which it casts to Activity, then
 * replies to the page with status "1".
 */
package com.ralreno.core.util.js.handler;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BroadcastHelper;

public class ChangeAccountJSHandler extends BaseJSHandler {
    @Override
    public void deal() throws JSONException {
        BroadcastHelper.changeAccount((Activity) webView.getContext());
        JSONObject resObj=new JSONObject();
        resObj.put("status","1");
        returnRes(resObj);
    }
}
