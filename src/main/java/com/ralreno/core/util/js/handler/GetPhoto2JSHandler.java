/*
 * Turns a page's photo request into a CameraCallRequest and asks for the permissions that request
 * needs. On grant it starts GetPhoto2Activity and relays that activity's JSON result to the page
 * through returnRes. Denied permissions, a missing "source" parameter or any exception while
 * building the request end in a failure reply.
 */
package com.ralreno.core.util.js.handler;

import android.Manifest;

import com.ralreno.core.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CallDialer;
import unnamed.CameraCallRequest;
import unnamed.PermissionCallback;

public class GetPhoto2JSHandler extends BaseJSHandler {
    @Override
    public void deal() throws JSONException {
        try {
            JSONObject params = req.getJSONObject("params");
            if (params == null) {
                returnFailRes("req params not exists");
                return;
            }

            if (!params.has("source")) {
                returnFailRes("req params must have source");
                return;
            }

            final CameraCallRequest callCameraReq = new CameraCallRequest();
            callCameraReq.source = params.getString("source");
            // Optional flags count as on only when the value is the string "1"; rate defaults to
            // "1". e.g. {"source":"2","position":"1"} gives the camera source with only
            // showPosition true.
            callCameraReq.rate = params.has("rate") ? params.getString("rate") : "1";
            callCameraReq.showTime = params.has("currTime") && "1".equals(params.getString("currTime"));
            callCameraReq.showPosition = params.has("position") && "1".equals(params.getString("position"));
            callCameraReq.showWatermark = params.has("watermark") && "1".equals(params.getString("watermark"));
            callCameraReq.type = 0x0100 | 0x0001;
            callCameraReq.showAlbum = false;

            ArrayList<String> permissionsWanted = new ArrayList<>();
            // Source "2" needs camera and storage permission, and every other source needs storage
            // only; location is added for the position stamp, so source "2" with position asks for
            // three.
            if ("2".equals(callCameraReq.source)) {
                permissionsWanted.add(Manifest.permission.CAMERA);
                permissionsWanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }else {
                permissionsWanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (callCameraReq.showPosition) {
                permissionsWanted.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            String[] permissionsWanted2 = new String[permissionsWanted.size()];
            permissionsWanted.toArray(permissionsWanted2);

            CallDialer.requestPermissions(new PermissionCallback() {
                @Override
                public void onPermissionGranted(String[] permissions) {
                    GetPhoto2Activity.startActivity(webView.getContext(), callCameraReq, new JSHandlerListener() {
                        @Override
                        public void dealed(JSONObject json) {
                            // If returnRes throws, a bare failure reply is tried; if that also
                            // fails, the first exception is logged and the page gets nothing.
                            try {
                                returnRes(json);
                            } catch (Exception e) {
                                try {
                                    returnFailRes();
                                }catch (Exception ex){
                                    Log.error(e);
                                }

                            }
                        }
                    });
                }

                @Override
                public void onDenied(String[] permissions) {
                    try {
                        returnFailRes("permission denied");
                    }catch (JSONException e){
                        Log.error(e);
                    }
                }
            }, permissionsWanted2);
        } catch (Throwable e) {
            // Covers errors while reading parameters; this failure reply can itself throw
            // JSONException out of deal.
            returnFailRes(e.getMessage());
        }
    }
}
