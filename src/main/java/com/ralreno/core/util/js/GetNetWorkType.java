/*
 * Returns a JSON string {"status":"1","network_type":...} naming the current connection type, or
 * {"status":"0"} if building it throws.
 */
package com.ralreno.core.util.js;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.NetworkUtil;
import unnamed.StringUtil;

public class GetNetWorkType {

    public String getNetWorkType() {
        // 返回结果
        JSONObject photo = new JSONObject();
        try {
            // 0 失败
            // 1 成功
            String network_type = "fail";
            if (NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
                String type = NetworkUtil.getNetworkType();
                network_type = type;
                if (TextUtils.isEmpty(type)) {
                    network_type = "fail";
                } else if ("2g".equalsIgnoreCase(type)
                        || "3g".equalsIgnoreCase(type)) {
                    // "2g" or "3g" in any case becomes "edge". The final value is then passed
                    // through StringUtil.normalize and lowercased.
                    network_type = "edge";
                }
            }
            photo.put("status", "1");
            photo.put("network_type", StringUtil.normalize(network_type).toLowerCase());
        } catch (Exception e) {
            // 0 失败
            // 1 成功
            String mstatus = "0";
            try {
                photo.put("status", mstatus);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return photo.toString();
    }
}
