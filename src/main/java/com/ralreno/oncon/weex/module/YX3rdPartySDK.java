/*
 * Exposes to Weex JavaScript an access token and a flag, both held as static fields of a Constants
 * class that is looked up by name at run time. The callback gets status "1" or "2" depending on
 * the flag, or "0" if any step fails.
 */
package com.ralreno.oncon.weex.module;

import com.ralreno.oncon.weex.WeexUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import unnamed.JsonMap;

public class YX3rdPartySDK extends WXModule {

    /**
     * 通过反射读取 Constants 中的 UMIOP 配置
     */
    @JSMethod(uiThread = false)
    public void getUMSDKAccesstoken(JSCallback callback) {
        try {
            WeexUtil.log("", "req");


            JsonMap jsonMap = new JsonMap();
            // Loaded by reflection, so if the class cannot be found the catch answers with status
            // "0".
            Class clz = Class.forName("com.ralreno.jxceo.Constants");

            // Both fields are read as static fields, so the object argument to getBoolean and get
            // is ignored. A missing field or a token that is not a String also ends in status "0".
            boolean FROM_UMIOP = clz.getField("FROM_UMIOP").getBoolean(clz);
            String accesstoken = (String) clz.getField("UMIOP_ACCESS_TOKEN").get(clz);

            jsonMap.put("accesstoken", accesstoken);

            if (FROM_UMIOP) {
                jsonMap.put("status", "1");
            } else {
                jsonMap.put("status", "2");
            }

            // 不记录 accesstoken
            WeexUtil.log("status=" + (FROM_UMIOP ? "1" : "2"), "res");
            callback.invoke(jsonMap);
        } catch (Throwable throwable) {
            JsonMap jsonMap = new JsonMap();
            jsonMap.put("status", "0");
            callback.invoke(jsonMap);
        }
    }
}
