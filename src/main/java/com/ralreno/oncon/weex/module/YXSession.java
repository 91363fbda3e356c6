/*
 * Exposes per-app session storage to Weex JavaScript as six calls that run off the UI thread and
 * return their result directly. Each parses its JSON argument and reads "appid", "key" and, for
 * set, "value", substituting "" for any absent field. It passes them with mWXSDKInstance.t() to
 * the matching SessionUtil method and parses the string that method returns into the JsonMap it
 * hands back. Any exception from parsing, from the SessionUtil call or from parsing its reply
 * produces {"status":"0"} instead.
 */
package com.ralreno.oncon.weex.module;

import com.ralreno.core.util.js.SessionUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import unnamed.JsonParams;
import unnamed.JsonException;
import unnamed.JsonMap;

public class YXSession extends WXModule {

    /**
     * With {"appid":"a","key":"k"} and no "value", setSessionItem is called with "a", "k" and "".
     */
    @JSMethod(uiThread = false)
    public JsonMap setSessItemForParams(String params){
        try {
            JsonMap paramsMap = JsonParams.parse(params);
            // The containsKey guard makes an absent field "" rather than depending on what
            // getString returns for a missing key.
            String appId = paramsMap.containsKey("appid")?paramsMap.getString("appid"):"";
            String key = paramsMap.containsKey("key")?paramsMap.getString("key"):"";
            String value = paramsMap.containsKey("value")?paramsMap.getString("value"):"";
            String ret = SessionUtil.getInstance().setSessionItem(mWXSDKInstance.t(), appId, key, value);
            // The reply string must itself be JSON; if it is not, the parse throws and the caller
            // gets the failure map.
            return JsonParams.parse(ret);
        }catch (Exception e){
            return  genFailRes();
        }
    }

    @JSMethod(uiThread = false)
    public JsonMap getSessItemForParams(String params){
        try {
            JsonMap paramsMap = JsonParams.parse(params);
            String appId = paramsMap.containsKey("appid")?paramsMap.getString("appid"):"";
            String key = paramsMap.containsKey("key")?paramsMap.getString("key"):"";
            String ret = SessionUtil.getInstance().getSessionItem(mWXSDKInstance.t(), appId, key);
            return JsonParams.parse(ret);
        }catch (Exception e){
            return  genFailRes();
        }
    }

    @JSMethod(uiThread = false)
    public JsonMap removeSessItemForParams(String params){
        try {
            JsonMap paramsMap = JsonParams.parse(params);
            String appId = paramsMap.containsKey("appid")?paramsMap.getString("appid"):"";
            String key = paramsMap.containsKey("key")?paramsMap.getString("key"):"";
            String ret = SessionUtil.getInstance().removeSessionItem(mWXSDKInstance.t(), appId, key);
            return JsonParams.parse(ret);
        }catch (Exception e){
            return  genFailRes();
        }
    }

    /**
     * Takes only "appid"; any "key" in the argument is ignored.
     */
    @JSMethod(uiThread = false)
    public JsonMap clearSessStoreForParams(String params){
        try {
            JsonMap paramsMap = JsonParams.parse(params);
            String appId = paramsMap.containsKey("appid")?paramsMap.getString("appid"):"";
            String ret = SessionUtil.getInstance().clearSessionStore(mWXSDKInstance.t(), appId);
            return JsonParams.parse(ret);
        }catch (Exception e){
            return  genFailRes();
        }
    }

    @JSMethod(uiThread = false)
    public JsonMap getSessLengthForParams(String params){
        try {
            JsonMap paramsMap = JsonParams.parse(params);
            String appId = paramsMap.containsKey("appid")?paramsMap.getString("appid"):"";
            String ret = SessionUtil.getInstance().getSessionLength(mWXSDKInstance.t(), appId);
            return JsonParams.parse(ret);
        }catch (Exception e){
            return  genFailRes();
        }
    }

    @JSMethod(uiThread = false)
    public JsonMap getSessAllKeysForParams(String params){
        try {
            JsonMap paramsMap = JsonParams.parse(params);
            String appId = paramsMap.containsKey("appid")?paramsMap.getString("appid"):"";
            String ret = SessionUtil.getInstance().getSessionAllKeys(mWXSDKInstance.t(), appId);
            return JsonParams.parse(ret);
        }catch (Exception e){
            return  genFailRes();
        }
    }

    /**
     * Builds {"status":"0"}; a JsonException from put is only printed, so a map is always
     * returned.
     */
    private JsonMap genFailRes(){
        JsonMap jsonMap = new JsonMap();
        try {
            jsonMap.put("status", "0");
        }catch (JsonException e){
            e.printStackTrace();
        }

        return  jsonMap;
    }
}
