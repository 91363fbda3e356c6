/*
 * Hosts a WebViewUI page inside Weex and bridges events both ways. The src property, set through
 * setProperty or the annotated setter, has its address rewritten by the Weex instance and is then
 * loaded. Page script calls into this object under the name YXWeb to fire Weex events. Weex calls
 * executeJsFunction to run a page function and gets the result back through a callback, and reload
 * refreshes the current page.
 */
package com.ralreno.oncon.weex.component;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.ralreno.oncon.widget.WebViewUI;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXUtils;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;

import java.util.HashMap;
import java.util.Map;

import unnamed.WeexInstance;

public class YXWXWeb extends WXComponent<WebViewUI> {

    public WebViewUI webView;

    public YXWXWeb(WeexInstance instance, WXVContainer parent, String type, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, type, isLazy, basicComponentData);
    }


    public YXWXWeb(WeexInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    public YXWXWeb(WeexInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public YXWXWeb(WeexInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }


    @Override
    public WebViewUI initComponentHostView(@NonNull Context context) {
        this.webView = new WebViewUI(context);
        this.webView.setWebChromeClient(new WebChromeClient());
        // Registering the component itself lets page script call its JavascriptInterface method
        // fireWeexEvent.
        this.webView.addJavascriptInterface(this, "YXWeb");
        return webView;
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        switch (key) {
            // A null value is ignored, yet true is still returned, so the base class never handles
            // src.
            case "src":
                String address = WXUtils.getString(param, null);
                if (address != null) {
                    setUrl(address);
                }
                return true;
        }
        return super.setProperty(key, param);
    }

    @WXComponentProp(name = "src")
    public void setUrl(String url) {
        if (TextUtils.isEmpty(url) || getHostView() == null) {
            return;
        }

        if (!TextUtils.isEmpty(url)) {
            WeexInstance weexInstance = getInstance();
            Uri sourceUri = Uri.parse(url);
            // The instance may rewrite the address for the web type before loading, so the URL
            // loaded can differ from the one given.
            Uri targetUri = weexInstance.rewriteUri(sourceUri, "web");
            String targetUrl = targetUri.toString();
            loadUrl(targetUrl);
        }
    }


    //刷新当前页面
    @JSMethod
    public void reload() {
        webView.reload();
    }


    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

    @Override
    @RequiresApi
    public void onFinishLayout() {
        super.onFinishLayout();
    }

    @JavascriptInterface
    public void fireWeexEvent(final String weexMethod, final String data) {
        // JavascriptInterface calls arrive off the UI thread, so the event is posted to the view's
        // thread. Null data is sent as an empty string, giving params {data: ""}.
        final String deliverData = (data == null) ? "" : data;
        final Map<String, Object> params = new HashMap<>();
        params.put("data", deliverData);
        webView.post(new Runnable() {
            @Override
            public void run() {
                fireEvent(weexMethod, params);
            }
        });
    }

    @RequiresApi
    @JSMethod
    public void executeJsFunction(final String methodStr, final String arg, final JSCallback callback) {
        if (!TextUtils.isEmpty(methodStr)) {
            // The arg text is inserted unchanged, so string arguments must carry their own quotes:
            // method foo with arg 'x' evaluates javascript:foo('x'). An empty method name does
            // nothing and never invokes the callback.
            webView.evaluateJavascript("javascript:" + methodStr + "(" + arg + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // The result arrives as {res: value}, where value is the script's return as
                    // text.
                    if (callback != null) {
                        Map<String, String> param = new HashMap<>();
                        param.put("res", value);
                        callback.invoke(param);
                    }                }
            });
        }
    }


}
