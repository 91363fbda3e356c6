/*
 * Registers the shared answer listener before starting the business-card scan screen, so that
 * screen's result, or a failure when there is none, reaches the page.
 */
package com.ralreno.core.util.js.handler;

import org.json.JSONException;

/**
 * 扫描名片（StartScanBusinessCardActivity），识别出的名片回给网页
 */
public class StartScanBusinessCardJSHandler extends ScreenJSHandler {

    @Override
    public void deal() throws JSONException {
        StartScanBusinessCardActivity.setJsHandlerListener(answer());
        StartScanBusinessCardActivity.start(webView.getContext());
    }
}
