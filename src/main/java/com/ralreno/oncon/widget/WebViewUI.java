package com.ralreno.oncon.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.js.handler.BaseJSHandler;
import com.ralreno.core.util.js.handler.JSHandlerFactory;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;

/**
 * The app's web view (an X5 WebView) that shows H5 pages, in the Weex YXWeb component among others. A page calls the
 * app through the JavaScript interface "YixinJSInterface": handleMessageFromPage(text of {func, params,
 * __callback_id}); the handler JSHandlerFactory picks for func answers it with
 * YixinJSBridge._handleMessageFromYixin({__msg_type: "callback", __callback_id, __params: {err_msg}}).
 */
public class WebViewUI extends WebView {

    public static final String JS_INTERFACE = "YixinJSInterface";

    private final Context mContext;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebViewUI(Context context) {
        super(context);
        mContext = context;
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, JS_INTERFACE);
    }

    public Context getmContext() {
        return mContext;
    }

    /** a page's request; runs its handler on the main thread */
    @JavascriptInterface
    public void handleMessageFromPage(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deal(message);
            }
        });
    }

    private void deal(String message) {
        JSONObject res = new JSONObject();
        try {
            Log.debug(AppConstants.LOG_TAG, "JSApi.deal.req:" + message);
            JSONObject req = new JSONObject(message);
            res.put("__msg_type", "callback");
            res.put("__callback_id", req.optString("__callback_id"));
            BaseJSHandler handler = JSHandlerFactory.create(this, req, res);
            if (handler == null) {
                answerFail(res, "func not exists: " + req.optString("func"));
                return;
            }
            handler.init(this, req, res);
            handler.deal();
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, "JSApi.deal failed", e);
            answerFail(res, e.getMessage());
        }
    }

    private void answerFail(JSONObject res, String desc) {
        try {
            JSONObject err = new JSONObject().put("status", "0").put("desc", desc);
            res.put("__params", new JSONObject().put("err_msg", err.toString()));
        } catch (JSONException e) {
            Log.e(e);
        }
        loadUrl("javascript:YixinJSBridge._handleMessageFromYixin(" + res + ");");
    }

    /** a "javascript:" address is run in the page (on the main thread), not loaded */
    @Override
    public void loadUrl(final String url) {
        if (url != null && url.startsWith("javascript:")) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(url.substring("javascript:".length()), null);
                }
            });
        } else {
            super.loadUrl(url);
        }
    }

    /** the file name at the end of url's path (query and fragment left out), def when there is none */
    public static String getFileName(String url, String def) {
        String path = android.net.Uri.parse(url).getPath();
        String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        return name.length() == 0 ? def : name;
    }
}
