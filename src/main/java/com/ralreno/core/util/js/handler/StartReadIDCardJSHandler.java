/*
 * Passes the page's params to the plugin screen under method selectBLEDevice; the screen's result,
 * or a failure, becomes the answer.
 */
package com.ralreno.core.util.js.handler;

import org.json.JSONException;

/**
 * 选择读身份证的蓝牙设备（ThirdPluginActivity，方法 selectBLEDevice）：params.appid、params.data 交给插件页面，页面的结果回给网页
 */
public class StartReadIDCardJSHandler extends ScreenJSHandler {

    @Override
    public void deal() throws JSONException {
        startThirdPlugin("selectBLEDevice");
    }
}
