/*
 * Exposes page navigation to Weex JavaScript: opening URLs, closing or popping pages, pushing new
 * Weex pages, and changing the navigation bar. push and pop first offer the request to the
 * engine's ActivityNavBarSetter and fall back to intents or to finishing activities only when that
 * setter is absent or returns false. The title and bar-item methods depend on that setter alone.
 * Results go back through JSCallback objects, either as the MSG_* strings or as a JsonMap keyed by
 * CALLBACK_RESULT and CALLBACK_MESSAGE; setNavBarHidden instead reports through WXBridgeManager
 * with a callback id. open hands http, https and scheme-less URLs to push, and pop hands named
 * targets to popWeexActivity, which walks the application's activity stack.
 */
package com.ralreno.oncon.weex.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.weex.WeexFragment;
import com.ralreno.oncon.weex.WeexFragmentActivity;
import com.ralreno.oncon.weex.WeexViewActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityStackManager;
import unnamed.JsonParams;
import unnamed.JsonException;
import unnamed.JsonMap;

/**
 * 导航器组件
 * */
public class YXNavigatorModule extends WXModule {

    private static final String TAG = "Navigator";

    public static final String CALLBACK_RESULT = "result";

    public static final String CALLBACK_MESSAGE = "message";

    public static final String MSG_SUCCESS = "WX_SUCCESS";

    public static final String MSG_FAILED = "WX_FAILED";

    /**
     * Key read from the JS parameters, and also the extra name under which push passes file URLs
     * to the started activity.
     */
    private static final String URL = "url";

    /**
     * Extra carrying the launching Weex instance id; push sets it on both kinds of intent it
     * builds.
     */
    public static final String INSTANCE_ID = "instanceId";

    public static final String MSG_PARAM_ERR = "WX_PARAM_ERR";

    /**
     * push uses ACTION_NAME for non-file URLs and ACTION_FILE_NAME for URLs starting with "file";
     * both intents are limited to this app's package with setPackage.
     */
    public static final String ACTION_NAME = "com.taobao.android.intent.action.WEEX";

    public static final String ACTION_FILE_NAME ="com.taobao.android.intent.action.WEEXFILE";

    /**
     * Built once, when the class initializes, from MyApplication.getInstance(), so the application
     * instance must already exist before this class is first used; push adds it as a category to
     * non-file intents.
     */
    public static final String WEEX = MyApplication.getInstance().getPackageName()+".intent.category.WEEX";

    //打开一个URL
    @JSMethod(uiThread = true)
    public void open(JsonMap params, JSCallback success, JSCallback failure) {
        // With null params the method returns without invoking either callback.
        if(params!=null){
            String u = params.getString(URL);
            JsonMap retParams = new JsonMap();
            if(!TextUtils.isEmpty(u)){
                Uri uri = Uri.parse(u);
                String scheme = uri.getScheme();
                if(!TextUtils.isEmpty(scheme) && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)){
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        mWXSDKInstance.t().startActivity(intent);
                        retParams.put(CALLBACK_RESULT, MSG_SUCCESS);
                        // failure is reused as "the callback to fire", so the single invoke at the
                        // end sends the WX_SUCCESS map to success; after an exception it still
                        // points at the failure callback.
                        failure = success;
                    } catch (Throwable e) {
                        retParams.put(CALLBACK_RESULT, MSG_FAILED);
                        retParams.put(CALLBACK_MESSAGE, "Open page failed.");
                        e.printStackTrace();
                    }
                }else{
                    push(params.toJSONString(), success);
                    // push already reports to success with a plain string, so failure is cleared
                    // to keep the final invoke from firing a second callback.
                    failure = null;
                }
            }else{
                // An empty or missing url is reported to failure as WX_PARAM_ERR.
                retParams.put(CALLBACK_RESULT, MSG_PARAM_ERR);
                retParams.put(CALLBACK_MESSAGE, "The URL parameter is empty.");
            }

            if(failure!=null)
                failure.invoke(retParams);
        }
    }

    //关闭页面
    @JSMethod(uiThread = true)
    public void close(JsonMap params, JSCallback success, JSCallback failure) {
        JsonMap retParams = new JsonMap();
        // A page can be finished only when the object from t() is an Activity; otherwise failure
        // receives WX_FAILED and a message.
        if (mWXSDKInstance.t() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.t();
            activity.finish();
        } else {
            retParams.put(CALLBACK_RESULT, MSG_FAILED);
            retParams.put(CALLBACK_MESSAGE, "Close page failed.");
            // Swapping the callbacks lets one invoke serve both outcomes; on success, success
            // receives an empty map.
            success = failure;
        }

        if(success!=null)
            success.invoke(retParams);
    }

    @JSMethod(uiThread = true)
    public void push(String param, JSCallback callback) {
        // param is a JSON string with a "url" field; an empty param goes straight to WX_FAILED.
        if(!TextUtils.isEmpty(param)){

            // When the setter handles the push and returns true, nothing else runs and only
            // WX_SUCCESS is sent.
            if(WXSDKEngine.getActivityNavBarSetter()!=null
            && WXSDKEngine.getActivityNavBarSetter().push(param)){

                if(callback!=null)
                    callback.invoke(MSG_SUCCESS);

                return;
            }

            try{
                JsonMap jsonMap = JsonParams.parse(param);
                String u = jsonMap.getString(URL);
                if(!TextUtils.isEmpty(u)){
                    if(u.toLowerCase().startsWith("file")){
                        Intent intent = new Intent(ACTION_FILE_NAME);
                        intent.setPackage(mWXSDKInstance.t().getPackageName());
                        intent.putExtra(URL, u);
                        intent.putExtra(INSTANCE_ID, mWXSDKInstance.getInstanceId());
                        mWXSDKInstance.t().startActivity(intent);
                    }else {
                        Uri uri = Uri.parse(u);

                        String scheme = uri.getScheme();
                        Uri.Builder builder = uri.buildUpon();
                        // A scheme-less URL is given "http" as its scheme; the rest of the URI is
                        // left as parsed.
                        if(TextUtils.isEmpty(scheme)) {
                            builder.scheme("http");
                        }
                        Intent intent = new Intent(ACTION_NAME, builder.build());
                        intent.setPackage(mWXSDKInstance.t().getPackageName());
                        intent.addCategory(WEEX);
                        intent.putExtra(INSTANCE_ID, mWXSDKInstance.getInstanceId());
                        mWXSDKInstance.t().startActivity(intent);
                    }
                    // Success is sent only after startActivity returns. If the parsed JSON has no
                    // url, neither result is sent.
                    if(callback!=null)
                        callback.invoke(MSG_SUCCESS);
                }
            }catch(Exception e){
                // Parse errors and exceptions from startActivity, such as no activity matching the
                // intent, are logged and reported as WX_FAILED.
                WXLogUtils.eTag(TAG, e);
                if(callback!=null)
                    callback.invoke(MSG_FAILED);
            }
        }else{
            if(callback!=null)
                callback.invoke(MSG_FAILED);
        }
    }

    @JSMethod(uiThread = true)
    public void pop(String param, JSCallback callback){
        // The setter gets the first chance; when it returns true, no activity is touched.
        if(WXSDKEngine.getActivityNavBarSetter()!=null
        && WXSDKEngine.getActivityNavBarSetter().pop(param)){

            if(callback!=null)
                callback.invoke(MSG_SUCCESS);

            return;
        }

        // targetView comes from "yixinUrl". A missing param, or one that fails to parse, leaves it
        // empty and is treated as a plain pop.
        String targetView = "";
        if(!TextUtils.isEmpty(param)){
            try{
                JsonMap jsonMap = JsonParams.parse(param);
                targetView = jsonMap.getString("yixinUrl");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // If the object from t() is not an Activity, nothing is popped and no callback fires.
        if (mWXSDKInstance.t() instanceof Activity) {
            if(TextUtils.isEmpty(targetView)){
                // In every branch below, the callback fires before any activity is finished.
                if(callback!=null)
                    callback.invoke(MSG_SUCCESS);
                Activity activity = (Activity) mWXSDKInstance.t();
                activity.finish();
            }else if("root".equalsIgnoreCase(targetView)){

                if(callback!=null)
                    callback.invoke(MSG_SUCCESS);

                MyApplication.getInstance().activityStackManager.finish(WeexViewActivity.class);
                MyApplication.getInstance().activityStackManager.finish(WeexFragmentActivity.class);
            }else{
                if(callback!=null)
                    callback.invoke(MSG_SUCCESS);
                // Any other value is treated as a page path or URL to return to.
                popWeexActivity(targetView);
            }
        }
    }

    @JSMethod(uiThread = true)
    public void setNavBarRightItem(String param, JSCallback callback){

        // The set* methods need a non-empty param, an existing setter, and a true result from it.
        // Any other case sends WX_FAILED. The left, more and title setters below follow the same
        // rule.
        if(!TextUtils.isEmpty(param)
        && WXSDKEngine.getActivityNavBarSetter()!=null
        && WXSDKEngine.getActivityNavBarSetter().setNavBarRightItem(param)){

            if (callback != null) {
                callback.invoke(MSG_SUCCESS);
            }

            return;
        }

        if (callback != null) {
            callback.invoke(MSG_FAILED);
        }

    }

    @JSMethod(uiThread = true)
    public void clearNavBarRightItem(String param, JSCallback callback){
        // Unlike the set* methods, the clear* methods skip the empty check, so a null or empty
        // param reaches the setter, which decides the result.
        if(WXSDKEngine.getActivityNavBarSetter()!=null
        && WXSDKEngine.getActivityNavBarSetter().clearNavBarRightItem(param)){

            if (callback != null) {
                callback.invoke(MSG_SUCCESS);
            }

            return;
        }

        if (callback != null) {
            callback.invoke(MSG_FAILED);
        }
    }

    @JSMethod(uiThread = true)
    public void setNavBarLeftItem(String param, JSCallback callback){

        if(!TextUtils.isEmpty(param)
                && WXSDKEngine.getActivityNavBarSetter()!=null
                && WXSDKEngine.getActivityNavBarSetter().setNavBarLeftItem(param)){

            if (callback != null) {
                callback.invoke(MSG_SUCCESS);
            }

            return;
        }

        if (callback != null) {
            callback.invoke(MSG_FAILED);
        }

    }

    @JSMethod(uiThread = true)
    public void clearNavBarLeftItem(String param, JSCallback callback){
        if(WXSDKEngine.getActivityNavBarSetter()!=null
                && WXSDKEngine.getActivityNavBarSetter().clearNavBarLeftItem(param)){

            if (callback != null) {
                callback.invoke(MSG_SUCCESS);
            }

            return;
        }

        if (callback != null) {
            callback.invoke(MSG_FAILED);
        }
    }

    @JSMethod(uiThread = true)
    public void setNavBarMoreItem(String param, JSCallback callback){

        if(!TextUtils.isEmpty(param)
                && WXSDKEngine.getActivityNavBarSetter()!=null
                && WXSDKEngine.getActivityNavBarSetter().setNavBarMoreItem(param)){

            if (callback != null) {
                callback.invoke(MSG_SUCCESS);
            }

            return;
        }

        if (callback != null) {
            callback.invoke(MSG_FAILED);
        }

    }

    @JSMethod(uiThread = true)
    public void clearNavBarMoreItem(String param, JSCallback callback){
        if(WXSDKEngine.getActivityNavBarSetter()!=null
                && WXSDKEngine.getActivityNavBarSetter().clearNavBarMoreItem(param)){

            if (callback != null) {
                callback.invoke(MSG_SUCCESS);
            }

            return;
        }

        if (callback != null) {
            callback.invoke(MSG_FAILED);
        }
    }

    @JSMethod(uiThread = true)
    public void setNavBarTitle(String param, JSCallback callback){
        if (!TextUtils.isEmpty(param)
        && WXSDKEngine.getActivityNavBarSetter() != null
                && WXSDKEngine.getActivityNavBarSetter().setNavBarTitle(param)) {

            if (callback != null) {
                callback.invoke(MSG_SUCCESS);
            }

            return;
        }

        if (callback != null) {
            callback.invoke(MSG_FAILED);
        }

    }

    /*
     * 设置导航栏的显示或隐藏
     */
    @JSMethod
    public void setNavBarHidden(String param, String callback) {
        // The result starts as failed and changes only when the action bar was actually shown or
        // hidden.
        String result = MSG_FAILED;

        try {
            JsonMap jsonMap = JsonParams.parse(param);
            // 0 shows and 1 hides: {"hidden":1} hides the bar and reports WX_SUCCESS, while
            // {"hidden":2} reports WX_FAILED.
            int hidden = jsonMap.getInt("hidden");
            if (changeVisibilityOfActionBar(mWXSDKInstance.t(), hidden)) {
                result = MSG_SUCCESS;
            }
        } catch (JsonException e) {
            // Only JsonException is caught here; after it, the callback is still sent with
            // WX_FAILED.
            WXLogUtils.e(TAG, WXLogUtils.getStackTrace(e));
        }

        // callback is a callback id string, not a JSCallback, so the result goes out through the
        // bridge manager, keyed by this instance's id.
        WXBridgeManager.getInstance().callback(mWXSDKInstance.getInstanceId(), callback, result);
    }

    /*
     * 改变ActionBar的显示属性
     */
    private boolean changeVisibilityOfActionBar(Context context, int visibility) {
        boolean appCompat = false;

        try {
            // Checks at runtime that the support library class can be loaded; if it cannot, the
            // framework ActionBar branch below is used.
            Class.forName("android.support.v7.app.AppCompatActivity");
            appCompat = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // AppCompat is tested first because an AppCompatActivity is also an Activity, and its bar
        // is reached through getSupportActionBar rather than the framework getActionBar.
        if (appCompat && mWXSDKInstance.t() instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) mWXSDKInstance.t();
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            // With no action bar there is nothing to change, so the call reports failure.
            if (actionBar == null) {
                return false;
            }
            switch (visibility) {
                case 0:
                    actionBar.show();
                    break;
                case 1:
                    actionBar.hide();
                    break;
                default:
                    return false;
            }
        } else if (mWXSDKInstance.t() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.t();
            android.app.ActionBar actionBar = activity.getActionBar();
            if (actionBar == null) {
                return false;
            }
            switch (visibility) {
                case 0:
                    actionBar.show();
                    break;
                case 1:
                    actionBar.hide();
                    break;
                default:
                    return false;
            }
        } else {
            // An object from t() that is not an Activity has no action bar to change.
            return false;
        }

        return true;
    }

    /**
     * Walks the activity stack from the top down, finishing Weex pages until it meets one whose
     * page path or WeexFragment url equals targetView, ignoring case; the matching page stays
     * open. For the stack [Main, WeexView "a", WeexFragment "b", WeexView "c"] with target "a", it
     * finishes "c" and then "b", and stops at "a". If no page matches, every Weex page it inspects
     * is finished.
     */
    public void popWeexActivity(String targetView){
        ActivityStackManager activityStackManager = MyApplication.getInstance().activityStackManager;
        //这里要判断栈状态
        if (activityStackManager.stack == null){
            return;
        }
        ActivityStackManager activityStackManager1 = MyApplication.getInstance().activityStackManager;
        // Iterates a snapshot, so changes the manager makes to its own stack during finish do not
        // affect this loop.
        List<Activity> list = new ArrayList<>(activityStackManager1.stack);
        if(list != null && list.size()>0){
            // Counting down from the last index walks from the top of the stack.
            for(int i = list.size()-1;i >= 0;i--){
                Activity activity = list.get(i);
                if(activity != null){
                    // getClass().equals matches only these exact classes, so subclasses and
                    // non-Weex activities are skipped and never finished.
                    if(activity.getClass().equals(WeexViewActivity.class)){
                        if(targetView.equalsIgnoreCase(((WeexViewActivity)activity).path)){
                            return;
                        }
                        MyApplication.getInstance().activityStackManager.finish(activity);
                    }else if(activity.getClass().equals(WeexFragmentActivity.class)){
                        WeexFragmentActivity fragmentActivity = (WeexFragmentActivity)activity;
                        // A fragment activity whose fragment is not a WeexFragment is neither
                        // compared nor finished.
                        if(fragmentActivity.fragment instanceof WeexFragment){
                            if(targetView.equalsIgnoreCase(((WeexFragment)fragmentActivity.fragment).url)){
                                return;
                            }
                            MyApplication.getInstance().activityStackManager.finish(activity);
                        }
                    }
                }
            }
        }
    }
}
