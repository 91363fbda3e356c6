/*
 * Passes the page's params to the plugin screen under method thirdPluginAuth; the screen's result,
 * or a failure, becomes the answer.
 */
package com.ralreno.core.util.js.handler;

import org.json.JSONException;

/**
 * 第三方插件认证（ThirdPluginActivity，方法 thirdPluginAuth）：params.appid、params.data 交给插件页面，页面的结果回给网页
 */
public class ThirdPluginAuthJSHandler extends ScreenJSHandler {

    @Override
    public void deal() throws JSONException {
        startThirdPlugin("thirdPluginAuth");
    }
}
