package com.ralreno.oncon.widget;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/**
 * The app's web view (an X5 WebView) that shows H5 pages, in the Weex YXWeb component among others.
 */
public class WebViewUI extends WebView {

    public WebViewUI(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
