/*
 * Concrete WeexSDK that WeexSDK.getInstance instantiates by name. Its init sets options and debug
 * flags, starts the Weex engine with the app's image, drawable, HTTP and JS-exception adapters,
 * and then registers the native modules and components that pages call by name. The static helpers
 * format log lines and failure results for those modules.
 */
package com.ralreno.oncon.weex;

import android.app.Application;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.weex.adapter.WeexHttpAdapter;
import com.ralreno.oncon.weex.adapter.WeexJSExceptionAdapter;
import com.ralreno.oncon.weex.component.YXWXVideo;
import com.ralreno.oncon.weex.component.YXWXWeb;
import com.ralreno.oncon.weex.module.YX3rdPartySDK;
import com.ralreno.oncon.weex.module.YXAccount;
import com.ralreno.oncon.weex.module.YXAlbum;
import com.ralreno.oncon.weex.module.YXCacheData;
import com.ralreno.oncon.weex.module.YXDB;
import com.ralreno.oncon.weex.module.YXDevice;
import com.ralreno.oncon.weex.module.YXEvent;
import com.ralreno.oncon.weex.module.YXEventModule;
import com.ralreno.oncon.weex.module.YXFileTransfer;
import com.ralreno.oncon.weex.module.YXLocal;
import com.ralreno.oncon.weex.module.YXLocation;
import com.ralreno.oncon.weex.module.YXLogIn;
import com.ralreno.oncon.weex.module.YXNavigatorModule;
import com.ralreno.oncon.weex.module.YXPay;
import com.ralreno.oncon.weex.module.YXSession;
import com.ralreno.oncon.weex.module.YXShare;
import com.ralreno.oncon.weex.module.YXTools;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import unnamed.JsonMap;
import unnamed.WeexConfig;
import unnamed.WeexDebugConfig;
import unnamed.WebSocketAdapter;
import unnamed.WebSocketAdapterFactory;

public class WeexUtil extends WeexSDK {
    @Override
    public void init(Application application) {
        // Stores the Application first so the inherited open methods can start activities.
        super.init(application);
        try {
            WXSDKEngine.addCustomOptions("appName", "oncon");
            WXSDKEngine.addCustomOptions("appGroup", "si-tech");
            // All three debug settings follow the static debugMode flag inherited from WeexSDK.
            WXSDKEngine.addCustomOptions("debugMode", Boolean.toString(debugMode));
            WeexDebugConfig.setDebugLogEnabled(debugMode);
            WeexDebugConfig.setDebuggable(debugMode);

            WeexConfig config = new WeexConfig.Builder()
                    .setImageAdapter(new ImageAdapter())
                    .setDrawableLoader(new RichtextImageAdapter(application))
                    .setHttpAdapter(new WeexHttpAdapter())
                    .setJSExceptionAdapter(new WeexJSExceptionAdapter())
                    .setWebSocketAdapterFactory(new WebSocketAdapterFactory() {
                        @Override
                        public WebSocketAdapter createWebSocketAdapter() {
                            return null;
                        }
                    })
                    .build();

            // The engine is started with the built config before any module or component is
            // registered.
            WXSDKEngine.initialize(application, config);
            WXSDKEngine.setActivityNavBarSetter(new WeexNavBarSetter());
            // Each string is the name page script uses to reach the module. "navigator" and
            // "event" are bound to this app's classes under those names.
            WXSDKEngine.registerModule("navigator", YXNavigatorModule.class);
            WXSDKEngine.registerModule("event", YXEventModule.class);
            WXSDKEngine.registerModule("YXAccount", YXAccount.class);
            WXSDKEngine.registerModule("YXSession", YXSession.class);
            WXSDKEngine.registerModule("YXLocal", YXLocal.class);
            WXSDKEngine.registerModule("YXDB", YXDB.class);
            WXSDKEngine.registerModule("YXCacheData", YXCacheData.class);
            WXSDKEngine.registerModule("YXDevice", YXDevice.class);
            WXSDKEngine.registerModule("YXLocation", YXLocation.class);
            WXSDKEngine.registerModule("YXLogIn", YXLogIn.class);
            WXSDKEngine.registerModule("YXShare", YXShare.class);
            WXSDKEngine.registerModule("YXAlbum", YXAlbum.class);
            WXSDKEngine.registerModule("YXFileTransfer", YXFileTransfer.class);
            WXSDKEngine.registerModule("YXPay", YXPay.class);
            WXSDKEngine.registerModule("YXTools", YXTools.class);
            WXSDKEngine.registerModule("YX3rdPartySDK", YX3rdPartySDK.class);
            WXSDKEngine.registerModule("YXEvent", YXEvent.class);

            WXSDKEngine.registerComponent("YXWeb", YXWXWeb.class);
            WXSDKEngine.registerComponent("YXLivePlayer", YXWXVideo.class);


        } catch (WXException e) {
            e.printStackTrace();
        }

    }

    //log method for weex module
    public static void log(String message, String tag) {
        // Example: log("saved", "YXDB") writes "WeexIF:YXDB::saved" at info level.
        Log.info("WeexIF:" + tag + "::" + message);
    }

    /**
     * Builds a failure result with status "0". desc is added only for a non-empty code, so
     * genFailRes(null) yields just the status.
     */
    public static JsonMap genFailRes(String errorCode) {
        JsonMap jm = new JsonMap();
        jm.put("status", "0");
        if (!TextUtils.isEmpty(errorCode))
            jm.put("desc", errorCode);
        return jm;
    }


}
