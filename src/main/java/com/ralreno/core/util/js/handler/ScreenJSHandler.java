package com.ralreno.core.util.js.handler;

import android.app.Activity;

import org.json.JSONObject;

/**
 * A handler whose answer comes from a screen it starts: the screen's listener (answer()) hands the page the
 * screen's result, or the failure when there is none.
 */
public abstract class ScreenJSHandler extends BaseJSHandler {

    JSHandlerListener answer() {
        return new JSHandlerListener() {
            @Override
            public void dealed(JSONObject result) {
                try {
                    if (result == null) {
                        returnFailRes();
                    } else {
                        returnRes(result);
                    }
                } catch (Exception e) {
                    com.ralreno.core.util.Log.e(e);
                }
            }
        };
    }

    /** params.appid and params.data (a JSON object) to the third-party plugin screen, under method */
    void startThirdPlugin(String method) throws org.json.JSONException {
        JSONObject params = req.getJSONObject("params");
        ThirdPluginActivity.setJsHandlerListener(answer());
        ThirdPluginActivity.start((Activity) webView.getContext(), params.optString("appid"), method,
                params.has("data") ? params.get("data").toString() : null);
    }
}
