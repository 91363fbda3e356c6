package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for Tencent X5's (TBS) WebView: hands everything on to android.webkit.WebView.
 */
public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }
}
