/*
 * Looks up an installed app by the "appid" request parameter and returns its stored details to the
 * page under "appInfo". A missing or empty id, or an unknown app, ends in a failure reply with a
 * short reason. Text fields pass through StringUtil.normalize before being sent.
 */
package com.ralreno.core.util.js.handler;

import android.text.TextUtils;

import com.ralreno.oncon.data.PersonAppData;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringUtil;
import unnamed.AppCenterManager;

public class GetPerAppInfoJSHandler extends BaseJSHandler {
    @Override
    public void deal() throws JSONException {
        JSONObject params=req.getJSONObject("params");
        if(params==null){
            returnFailRes("req params not exists");
            return;
        }

        if(!params.has("appid")){
            returnFailRes("req params appid not exists");
            return;
        }

        String appid=params.getString("appid");

        if(TextUtils.isEmpty(appid)){
            returnFailRes("req params appid is empty");
            return;
        }

        AppCenterManager appCenterManager=new AppCenterManager(webView.getContext());
        PersonAppData personAppData=appCenterManager.findApp2(appid);
        JSONObject resObj=new JSONObject();
        // On a miss the method returns right after the failure reply, so the final returnRes runs
        // only for a found app.
        if(personAppData==null){
            returnFailRes("app not exists");
            return;
        }else {
            resObj.put("status", "1");

            JSONObject appInfo=new JSONObject();

            appInfo.put("id", StringUtil.normalize(personAppData.app_id));
            appInfo.put("name", StringUtil.normalize(personAppData.app_name));
            appInfo.put("version", StringUtil.normalize(personAppData.app_version));
            appInfo.put("transact_key", StringUtil.normalize(personAppData.app_transact_key));
            appInfo.put("param", StringUtil.normalize(personAppData.param));
            appInfo.put("type", StringUtil.normalize(personAppData.app_type));
            appInfo.put("size",StringUtil.normalize(personAppData.app_size));
            // Local size is reported only for offline web apps; other apps send an empty string
            // instead of leaving the key out.
            if(personAppData.isOfflineWebApp()){
                appInfo.put("localsize", personAppData.getLocalSize()+"");
            }else{
                appInfo.put("localsize","");
            }
            appInfo.put("version", StringUtil.normalize(personAppData.app_version));
            appInfo.put("localversion", personAppData.getLocalVersion());

            resObj.put("appInfo", appInfo);
        }

        returnRes(resObj);
    }
}
