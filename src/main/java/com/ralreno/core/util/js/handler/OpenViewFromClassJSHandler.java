/*
 * Starts an activity inside the dynamically loaded plugin package, named by the page's classname
 * parameter. Checks run in order: login, then params, then classname. Each failed check replies
 * once and returns, so the launch is only tried with a non-empty name.
 */
package com.ralreno.core.util.js.handler;

import android.text.TextUtils;

import com.ryg.dynamicload.internal.DLIntent;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.AccountData;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.PluginLauncher;

public class OpenViewFromClassJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        if (TextUtils.isEmpty(AccountData.getInstance().getBindphonenumber())) {
            returnFailRes("unlogined");
            return;
        }

        // 取参数
        JSONObject params = req.getJSONObject("params");
        if (params == null) {
            returnFailRes("req params not exists");
            return;
        }

        if (!params.has("classname")
                || TextUtils.isEmpty(params.getString("classname"))) {
            returnFailRes("classname is empty");
            return;
        }

        try {
            // The launch and the status "1" reply share one try, so an exception from either sends
            // its message as a failure and is logged.
            PluginLauncher launcher = PluginLauncher.getInstance(webView
                    .getContext());
            DLIntent intent = new DLIntent(AppConstants.dlPluginPackage,
                    params.getString("classname"));
            launcher.startPluginActivity(webView.getContext(), intent);
            JSONObject jb = new JSONObject();
            jb.put("status", "1");
            returnRes(jb);
        } catch (Exception e) {
            returnFailRes(e.getMessage());
            Log.error(e);
        }

    }

}
