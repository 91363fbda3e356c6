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

    /** the file name at the end of url's path (query and fragment left out), def when there is none */
    public static String getFileName(String url, String def) {
        String path = android.net.Uri.parse(url).getPath();
        String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        return name.length() == 0 ? def : name;
    }
}
