/*
 * Passes each broadcast it receives to its own NetworkManager when
 * AppConstants.networkManagerEnabled is set, printing any exception so the receiver still returns
 * normally.
 */
package com.ralreno.oncon.app.sip.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.api.core.util.network.NetworkManager;

import unnamed.AppConstants;

public class PhoneStateChangedReceiver extends BroadcastReceiver {
    NetworkManager networkManager = new NetworkManager();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppConstants.networkManagerEnabled) {
            try {
                networkManager.onReceive(context, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
