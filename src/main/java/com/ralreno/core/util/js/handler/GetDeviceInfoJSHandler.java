/*
 * Answers a page request for device details once phone-state permission is granted. On grant it
 * returns model, brand, manufacturer and the IMEI and line number of up to two SIM entries. On
 * denial it returns a failure with "permission denied". The reply is sent from the permission
 * callback, so deal can return before the page gets any answer.
 */
package com.ralreno.core.util.js.handler;

import android.Manifest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BuildInfo;
import unnamed.CallDialer;
import unnamed.PermissionCallback;

public class GetDeviceInfoJSHandler extends BaseJSHandler {
    @Override
    public void deal() throws JSONException {
        CallDialer.requestPermissions(new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissions) {

                // Defaults stay empty strings, so the reply carries all four keys even when SIM
                // info or fields are missing; e.g. one SIM entry leaves IMEI2 and mobile2 as "".
                String imei1 = "",
                        imei2 = "",
                        mobile1 = "",
                        mobile2 = "";
                try {
                    JSONArray simInfoArr = CallDialer.getSimInfo(webView.getContext());

                    JSONObject resObj = new JSONObject();
                    resObj.put("status", "1");
                    resObj.put("model", BuildInfo.MODEL);
                    resObj.put("brand", BuildInfo.BRAND);
                    resObj.put("manufacturer", BuildInfo.MANUFACTURER);

                    if (simInfoArr != null && simInfoArr.length() > 0) {
                        JSONObject obj = simInfoArr.getJSONObject(0);

                        if (obj.has("Imei")) {
                            imei1 = obj.getString("Imei");
                        }
                        if (obj.has("Line1Number")) {
                            mobile1 = obj.getString("Line1Number");
                        }

                        // Only the first two entries are read; any further entries are ignored.
                        if (simInfoArr.length() > 1) {
                            obj = simInfoArr.getJSONObject(1);
                            if (obj.has("Imei")) {
                                imei2 = obj.getString("Imei");
                            }
                            if (obj.has("Line1Number")) {
                                mobile2 = obj.getString("Line1Number");
                            }
                        }
                    }

                    resObj.put("IMEI1", imei1);
                    resObj.put("mobile1", mobile1);
                    resObj.put("IMEI2", imei2);
                    resObj.put("mobile2", mobile2);
                    returnRes(resObj);

                } catch (Exception ex) {
                    // Any failure, such as a malformed SIM entry, becomes a failure reply with the
                    // exception message; a JSONException while building that reply is dropped, and
                    // the page then gets no answer.
                    try {
                        returnFailRes(ex.getMessage());
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onDenied(String[] permissions) {
                try {
                    returnFailRes("permission denied");
                } catch (JSONException e) {
                }
            }
        }, Manifest.permission.READ_PHONE_STATE);
    }
}
