/*
 * Builds a JSON array string describing the device's current IP addresses, with one entry for each
 * address that is present: plain IPv4, plain IPv6, VPN IPv4 and VPN IPv6, in that order. The
 * network type from NetworkUtil is mapped first and shared by the two plain entries, while the VPN
 * entries carry "vpn". Every entry repeats the same primary and backup DNS values.
 */
package com.ralreno.core.util.js;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.NetworkDetails;
import unnamed.NetworkUtil;

public class GetNetWorkInfo {

    public String getNetWorkInfo() {
        // 0 失败
        // 1 成功
        String mstatus = "0";
        // 返回结果
        JSONObject photo = new JSONObject();
        try {
            JSONArray result = new JSONArray();
            String type = NetworkUtil.getNetworkType();
            String network_type = type;
            // An empty type becomes "fail", and "2g" or "3g" in any case becomes "edge". Any other
            // value is passed through unchanged.
            if (TextUtils.isEmpty(type)) {
                network_type = "fail";
            } else if ("2g".equalsIgnoreCase(type)
                    || "3g".equalsIgnoreCase(type)) {
                network_type = "edge";
            }
            // When no network is available, no entries are added and "[]" is returned.
            if (NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
                NetworkDetails details = NetworkUtil.getNetworkDetails();
                if (!TextUtils.isEmpty(details.ipv4Address)) {
                    JSONObject obj = new JSONObject();
                    obj.put("network_type", network_type);
                    obj.put("iptype", "ipv4");
                    obj.put("ipadr", details.ipv4Address);
                    obj.put("mask", details.subnetMask);
                    obj.put("gateway", details.gateway);
                    obj.put("pri_dns", details.dns1);
                    obj.put("back_dns", details.dns2);
                    result.put(obj);
                }
                if (!TextUtils.isEmpty(details.ipv6Address)) {
                    JSONObject obj = new JSONObject();
                    obj.put("network_type", network_type);
                    obj.put("iptype", "ipv6");
                    obj.put("ipadr", details.ipv6Address);
                    // For IPv6 the mask field holds the prefix length rather than a dotted mask.
                    // Gateway is empty here, as it is for both VPN entries.
                    obj.put("mask", details.ipv6PrefixLength);
                    obj.put("gateway", "");
                    obj.put("pri_dns", details.dns1);
                    obj.put("back_dns", details.dns2);
                    result.put(obj);
                }
                if (!TextUtils.isEmpty(details.vpnIpv4Address)) {
                    JSONObject obj = new JSONObject();
                    obj.put("network_type", "vpn");
                    obj.put("iptype", "ipv4");
                    obj.put("ipadr", details.vpnIpv4Address);
                    obj.put("mask", details.vpnSubnetMask);
                    obj.put("gateway", "");
                    obj.put("pri_dns", details.dns1);
                    obj.put("back_dns", details.dns2);
                    result.put(obj);
                }
                if (!TextUtils.isEmpty(details.vpnIpv6Address)) {
                    JSONObject obj = new JSONObject();
                    obj.put("network_type", "vpn");
                    obj.put("iptype", "ipv6");
                    obj.put("ipadr", details.vpnIpv6Address);
                    obj.put("mask", details.vpnIpv6PrefixLength);
                    obj.put("gateway", "");
                    obj.put("pri_dns", details.dns1);
                    obj.put("back_dns", details.dns2);
                    result.put(obj);
                }
            }
            return result.toString();
        } catch (Exception e) {
            try {
                photo.put("status", mstatus);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
            return photo.toString();
        }
    }
}
