/*
 * Process-wide entry point for Weex. getInstance lazily creates the singleton by loading the
 * WeexUtil subclass by name, and init stores the Application whose context later starts
 * activities. The helpers create the fragment class that matches the running package, or launch
 * Weex pages through intents limited to this package. init must run on the instance before the
 * open methods are used.
 */
package com.ralreno.oncon.weex;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import unnamed.AppConstants;

public class WeexSDK {
    public static boolean debugMode = true;
    /**
     * volatile together with the lock lets double-checked creation publish a fully built instance.
     */
    private static volatile WeexSDK instance;
    private static final Object obj = new Object();
    private Application application;

    public static WeexSDK getInstance() {
        if (instance == null) {
            synchronized (obj) {
                if (instance == null) {
                    try {
                        // The instance is created by reflection as WeexUtil. If that fails, the
                        // exception is ignored and getInstance returns null.
                        Class<?> cls = Class.forName("com.ralreno.oncon.weex.WeexUtil");
                        instance = (WeexSDK) cls.newInstance();
                    } catch (Exception e) {
                    }
                }
            }
        }

        return instance;
    }

    public static boolean isInit() {
        return instance != null;
    }

    /**
     * The next getInstance builds a new instance, which needs init again before it can open pages.
     */
    public static void clear() {
        instance = null;
    }

    public void init(Application application) {
        this.application = application;
    }

    public WeexBaseFragment createFragment() {
        WeexBaseFragment weexBaseFragment = null;
        try {
            // Package "com.myyule.android" gets the myyule fragment class and any other package
            // gets this package's class. Any failure is printed and null is returned.
            String fragmentPath = MyApplication.getInstance().getPackageName().equals("com.myyule.android") ? "com.ralreno.myyule.weex.WeexFragment" : "com.ralreno.oncon.weex.WeexFragment";
            Class<?> weexfragmentcls = Class.forName(fragmentPath);
            weexBaseFragment = (WeexBaseFragment) weexfragmentcls.newInstance();
            Log.debug("myyule有mini播放器页面", fragmentPath);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return weexBaseFragment;
    }


    /**
     * 跳转weex页面
     */
    public void openWeexActivity(String url) {
        try {
            Intent intent = new Intent("com.taobao.android.intent.action.WEEX");
            // Checks the file prefix without regard to case. File URLs go as a "url" extra under
            // the WEEXFILE action; others go as the intent data.
            if (url.toLowerCase().startsWith("file")) {
                intent.setAction("com.taobao.android.intent.action.WEEXFILE");
                intent.putExtra("url", url);
            } else {
                intent.setData(Uri.parse(url));
            }
            // Needed because the start comes from the Application context, which has no task of
            // its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(application.getPackageName());
            application.startActivity(intent);
        } catch (Exception e) {
            Log.error(AppConstants.TAG, e.getMessage(), e);
        }
    }


    public void openWeexActivity(String url, String appid) {
        try {
            // The extras use the "appid" and "url" keys that WeexFragmentActivity reads.
            Intent intent = new Intent("com.taobao.android.intent.action.WEEXFRAGMENT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(application.getPackageName());
            intent.putExtra("appid", appid);
            intent.putExtra("url", url);
            application.startActivity(intent);
        } catch (Exception e) {
            Log.error(AppConstants.TAG, e.getMessage(), e);
        }
    }

}
