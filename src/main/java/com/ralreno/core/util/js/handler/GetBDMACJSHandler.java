/*
 * Answers a page's request for the device's Bluetooth adapter address after asking for the
 * BLUETOOTH_CONNECT permission through CallDialer. The answer arrives in the permission callback
 * rather than in deal itself. A grant reads the adapter from the system Bluetooth service, and a
 * denial answers with a failure.
 */
package com.ralreno.core.util.js.handler;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.ralreno.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CallDialer;
import unnamed.PermissionCallback;

/**
 * 取本机蓝牙的 MAC 地址：{status:"1", mac}
 */
public class GetBDMACJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
        CallDialer.requestPermissions(new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissions) {
                try {
                    BluetoothAdapter adapter = ((BluetoothManager) webView.getContext()
                            .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                    // A device without Bluetooth gives a null adapter, which is answered as a
                    // failure.
                    if (adapter == null) {
                        returnFailRes("bluetooth not supported");
                    } else {
                        returnRes(new JSONObject().put("status", "1").put("mac", adapter.getAddress()));
                    }
                } catch (Exception e) {
                    // Exceptions from reading the adapter or from answering are logged, and no
                    // further answer is sent.
                    Log.e(e);
                }
            }

            @Override
            public void onDenied(String[] permissions) {
                try {
                    returnFailRes("permission denied");
                } catch (JSONException e) {
                    Log.e(e);
                }
            }
        }, Manifest.permission.BLUETOOTH_CONNECT);
    }
}
