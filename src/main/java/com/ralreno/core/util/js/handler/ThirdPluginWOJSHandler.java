/*
 * Passes the page's params to the plugin screen under method thirdPluginWO; the screen's result,
 * or a failure, becomes the answer.
 */
package com.ralreno.core.util.js.handler;

import org.json.JSONException;

/**
 * 第三方插件业务（ThirdPluginActivity，方法 thirdPluginWO）：params.appid、params.data 交给插件页面，页面的结果回给网页
 */
public class ThirdPluginWOJSHandler extends ScreenJSHandler {

    @Override
    public void deal() throws JSONException {
        startThirdPlugin("thirdPluginWO");
    }
}
