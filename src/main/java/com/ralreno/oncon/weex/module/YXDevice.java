/*
 * Weex module exposing device and system state to script pages: network type and details, Wi-Fi on
 * or off, a QR scan, location readiness, and shortcuts into system settings. The first three
 * return their JSON directly to the caller, while the rest answer through a JSCallback. Most
 * failures become a {"status":"0"} map. The exceptions are getNetworkInfo, which returns an empty
 * array, and openScan, which sends an empty map.
 */
package com.ralreno.oncon.weex.module;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;

import com.lwkandroid.rtpermission.utils.RTUtils;
import com.ralreno.core.util.js.GetNetWorkInfo;
import com.ralreno.core.util.js.GetNetWorkType;
import com.ralreno.core.util.js.OpenScan;
import com.ralreno.oncon.weex.WeexUtil;
import com.ralreno.onloc.OnLocUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import unnamed.CallDialer;
import unnamed.NetworkUtil;
import unnamed.JsonParams;
import unnamed.JsonArray;
import unnamed.JsonException;
import unnamed.JsonMap;

public class YXDevice extends WXModule{

    @JSMethod(a = false)
    public JsonMap getNetworkType() {
        try{
            GetNetWorkType getNetWorkType = new GetNetWorkType();
            // GetNetWorkType produces its answer as a JSON string, which is parsed into a map
            // here.
            return JsonParams.parse(getNetWorkType.getNetWorkType());
        }catch (Exception e){
            return genFailRes();
        }
    }

    @JSMethod(a = false)
    public  JsonMap getWifiStatus(){
        try{
            JsonMap json = new JsonMap();
            if (NetworkUtil.isWifiEnabled2())
                json.put("wifi_status", "on");
            else
                json.put("wifi_status", "off");

            // Unlike the string statuses used elsewhere in this module, success here is the
            // integer 1.
            json.put("status", new Integer(1));
            return json;
        }catch (Exception e){
            return genFailRes();
        }
    }

    @JSMethod(a = false)
    public JsonArray getNetworkInfo(){
        try{
            GetNetWorkInfo getNetWorkInfo = new GetNetWorkInfo();
            JsonArray json = JsonParams.parseArray(getNetWorkInfo.getNetWorkInfo());
            return json;
        }catch (Exception e){
            // On failure the array is simply empty and carries no status field.
            return new JsonArray();
        }
    }

    @JSMethod(a = false)
    public void openScan(final JSCallback jsCallback){
        try{
            // The listener is handed to the OpenScan instance. When the scan finishes, its JSON
            // string is parsed and sent to the callback, and OpenScan.clear() runs only after that
            // delivery.
            OpenScan.getInstance(mWXSDKInstance.t(), new OpenScan.OpenScanListener() {
                @Override
                public void openScan(String json) {
                    WeexUtil.log(json, "openScan:res");
                    jsCallback.invoke(JsonParams.parse(json));
                    OpenScan.clear();
                }
            }).openScanWeex(false);
        }catch (Exception e){
            e.printStackTrace();
            // If starting the scan throws, the page still gets a reply: an empty map with no
            // status.
            jsCallback.invoke(new JsonMap());
        }
    }

    /**
     * 定位设置相关
     */
    @JSMethod(a = false)
    public void getLocSetting(final JSCallback jsCallback) {
        try{
            // 定位权限是否打开
            boolean isLocPermissionOn = (RTUtils.hasPermission(mWXSDKInstance.t(), Manifest.permission.ACCESS_FINE_LOCATION) ||
                    RTUtils.hasPermission(mWXSDKInstance.t(), Manifest.permission.ACCESS_COARSE_LOCATION));
            // 系统定位是否开启
            LocationManager manager = (LocationManager) mWXSDKInstance.t().getSystemService(Context.LOCATION_SERVICE);
            // Location counts as switched on when either the GPS or the network provider is
            // enabled.
            boolean isLocSwitchOn = (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
            // 定位服务是否已启动
            boolean isYXLocServiceRun = OnLocUtils.isLocStarted();
            JsonMap json = new JsonMap();
            json.put("status", "1");
            // The three checks are reported as separate booleans next to string status "1".
            json.put("isYXLocServiceRun", isYXLocServiceRun);
            json.put("isLocSwitchOn", isLocSwitchOn);
            json.put("isLocPermissionOn", isLocPermissionOn);
            WeexUtil.log(json.toJSONString(), "getLocSetting:res");
            jsCallback.invoke(json);
        }catch (Exception e){
            e.printStackTrace();
            jsCallback.invoke(genFailRes());
        }
    }

    /**
     * 打开系统设置
     *
     */
    @JSMethod(a = false)
    public void openSysSetting(String params,final JSCallback jsCallback){
        try{
            JsonMap json = JsonParams.parse(params);
            // A missing fncode stays empty and ends in the failure reply.
            String fncode = "";
            if(json.containsKey("fncode")) fncode = json.getString("fncode");
            // The success reply is prepared before the settings screen opens; if opening throws,
            // the catch sends the failure reply instead.
            JsonMap jsonRes = genSuccessRes();
            // Only "1", "2" and "3" are accepted, each mapped to the matching
            // CallDialer.openSetting method.
            if("1".equals(fncode)){
                CallDialer.openSetting1(mWXSDKInstance.t());
            }else if("2".equals(fncode)){
                CallDialer.openSetting2(mWXSDKInstance.t());
            }else if("3".equals(fncode)){
                CallDialer.openSetting3(mWXSDKInstance.t());
            }else{
                jsonRes = genFailRes();
            }
            WeexUtil.log(jsonRes.toJSONString(), "openSysSetting:res");
            jsCallback.invoke(jsonRes);
        }catch (Exception e){
            e.printStackTrace();
            jsCallback.invoke(genFailRes());
        }
    }

    /**
     * Failure reply {"status":"0"}; the JsonException from put is caught locally.
     */
    private JsonMap genFailRes(){
        JsonMap json=new JsonMap();
        try {
            json.put("status","0");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return json;
    }

    private JsonMap genSuccessRes(){
        JsonMap json=new JsonMap();
        try {
            json.put("status","1");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return json;
    }
}
