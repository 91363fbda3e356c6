/*
 * Gives Weex JavaScript read access to the signed-in account and the app package, plus a contact
 * picker. The simple getters return their values directly, while the other calls answer through a
 * JSCallback. getUserInfo_Custom1 hands its work to the WeexIFInstance singleton. That singleton's
 * listener forwards the encrypted result to JavaScript and then clears the singleton for the next
 * request.
 */
package com.ralreno.oncon.weex.module;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.js.SelectContacts;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.weex.WeexUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import unnamed.AppConstants;
import unnamed.CallDialer;
import unnamed.StringUtil;
import unnamed.JsonParams;
import unnamed.JsonMap;

public class YXAccount extends WXModule {
    /**
     * Returns its value directly instead of through a callback; uiThread = false lets the bridge
     * run it off the UI thread.
     */
    @JSMethod(uiThread = false)
    public String getUserMobile() {
        return AccountData.getInstance().getBindphonenumber();
    }

    @JSMethod(uiThread = false)
    public String getUserName() {
        return AccountData.getInstance().getUsername();
    }

    @JSMethod
    public void showSelectContactsView(final JSCallback jsCallback) {
        try {
            // The callback fires only when the picker returns non-empty JSON that contains "data",
            // and it receives just that array; in every other case JavaScript gets no answer.
            // SelectContacts.clear() runs whenever the listener is called, whether or not the
            // callback fired.
            SelectContacts.getInstance(mWXSDKInstance.getContext(), new SelectContacts.SelectContactsListener() {
                @Override
                public void selectContacts(String json) {
                    try {
                        if (!TextUtils.isEmpty(json)) {
                            JsonMap map = JsonParams.parseObject(json);
                            if (map != null && map.containsKey("data")) {
                                jsCallback.invoke(map.getJsonArray("data"));
                            }
                        }
                    } catch (Exception e) {
                        Log.logException(AppConstants.LOG_TAG, e.getMessage(), e);
                    }
                    SelectContacts.clear();
                }
            }).selectContacts();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Any failure while gathering fields answers with an empty map rather than a partial one,
     * because the filled map lives only inside the try block.
     */
    @JSMethod(uiThread = false)
    public void getUserInfo(JSCallback jsCallback) {
        try {
            JsonMap map = new JsonMap();
            // 手机号码
            map.put("mobile", AccountData.getInstance().getBindphonenumber());
            // 用户名
            map.put("userName", AccountData.getInstance().getUsername());
            // 公司编码
            map.put("enterId", MyApplication.getInstance().preferences.getCompanyId());
            // 手机ID
            map.put("imei", CallDialer.getDeviceId(mWXSDKInstance.getContext()));
            // 用户UUID
            map.put("userUUID", StringUtil.nullToEmpty(AccountData.getInstance().getOnconUuid()));

            WeexUtil.log(map.toJSONString(), "YXAccount.getUserInfo.res");

            jsCallback.invoke(map);
        } catch (Throwable throwable) {
            jsCallback.invoke(new JsonMap());
        }
    }

    /**
     * 获得app包相关信息
     */
    @JSMethod(uiThread = false)
    public JsonMap getAppInfo() {
        // All four keys appear in every answer. They are empty strings when there is no context or
        // when the package lookup fails.
        JsonMap appInfoJO = new JsonMap();
        if (mWXSDKInstance.getContext() == null) {
            appInfoJO.put("appId", "");
            appInfoJO.put("appName", "");
            appInfoJO.put("appVersion", "");
            appInfoJO.put("appDevVersion", "");
            return appInfoJO;
        }
        String appId = "";
        String appName = "";
        String appVersion = "";
        String appDevVersion = "";
        try {
            PackageManager packageManager = mWXSDKInstance.getContext().getPackageManager();
            appId = mWXSDKInstance.getContext().getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(appId, 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = mWXSDKInstance.getContext().getResources().getString(labelRes);
            // appVersion carries the integer versionCode as text, and appDevVersion carries the
            // versionName.
            appVersion = String.valueOf(packageInfo.versionCode);
            appDevVersion = packageInfo.versionName;


            appInfoJO.put("appId", appId);
            appInfoJO.put("appName", appName);
            appInfoJO.put("appVersion", appVersion);
            appInfoJO.put("appDevVersion", appDevVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.error("TAG", e.toString());

            appInfoJO.put("appId", "");
            appInfoJO.put("appName", "");
            appInfoJO.put("appVersion", "");
            appInfoJO.put("appDevVersion", "");
        }
        return appInfoJO;
    }

    @JSMethod(uiThread = false)
    public void getUserInfo_Custom1(String params, final JSCallback jsCallback) {
        try {
            WeexUtil.log(params, "YXAccount.getUserInfo_Custom1.req");
            // The listener logs the encrypted map, passes it to JavaScript, and then clears the
            // singleton so the next WeexIFInstance request is built with its own listener.
            WeexIFInstance.getInstance(mWXSDKInstance.getContext(), new WeexIFInstance.WeexIFListener() {
                @Override
                public void deal(JsonMap map) {
                    WeexUtil.log(map.toJSONString(), "YXAccount.getUserInfo_Custom1.res");

                    jsCallback.invoke(map);

                    WeexIFInstance.clear();
                }
            }).getUserInfo_Custom1(params);
        } catch (Throwable throwable) {
            // Only failures raised before the task starts land here.
            jsCallback.invoke(new JsonMap());
        }
    }
}
