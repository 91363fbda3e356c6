/*
 * Opens the share pop-up for a Weex page. showShareMenu parses the JSON argument, reads title,
 * desc, source, web_url and img_url, and passes them to shareWithPopWindow. shareWithPopWindow
 * resets DataCleaner, disables it for the activity and shows it anchored to the activity's content
 * view.
 */
package com.ralreno.oncon.weex.module;

import android.app.Activity;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import unnamed.DataCleaner;
import unnamed.JsonMap;

public class YXShare extends WXModule {

    @JSMethod(uiThread = true)
    public void showShareMenu(final String params){
        JsonMap jsonMap = JsonMap.parse(params);
        if(!TextUtils.isEmpty(params)){
            String title = jsonMap.getString("title");
            String desc = jsonMap.getString("desc");
            String source = jsonMap.getString("source");
            String link = jsonMap.getString("web_url");
            String img_url = jsonMap.getString("img_url");
            // Arguments are positional: title fills the content parameter and desc fills the title
            // parameter.
            shareWithPopWindow(title, desc, source, link, img_url);
        }else{
            // An empty argument is only logged; no result goes back to JavaScript.
            Log.error("TAG", "showShareMenu：传入的参数为空");
        }
    }

    private void shareWithPopWindow(final String content, final String title, final String source, final String click_url, final String img_url){
        // The object from t() is cast directly, so it must be an Activity.
        final Activity activity = (Activity)mWXSDKInstance.t();
        // clear() runs before getInstance, so each share builds its pop-up from a fresh
        // DataCleaner instance.
        DataCleaner.clear();
        DataCleaner.getInstance(activity).setEnabled(false);
        DataCleaner.getInstance(activity).show(activity.findViewById(android.R.id.content), "", content, title, source, "", click_url, img_url, false, 18);
        DataCleaner.getInstance(activity).show();
    }
}
