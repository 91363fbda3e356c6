/*
 * Registers the shared answer listener before starting the enterprise-selection screen, so its
 * result, or a failure when there is none, reaches the page.
 */
package com.ralreno.core.util.js.handler;

import org.json.JSONException;

/**
 * 切换企业（SwitchEnterprisesActivity，选择企业页面），结果回给网页
 */
public class SwitchEnterprisesJSHandler extends ScreenJSHandler {

    @Override
    public void deal() throws JSONException {
        SwitchEnterprisesActivity.setJsHandlerListener(answer());
        SwitchEnterprisesActivity.start(webView.getContext());
    }
}
