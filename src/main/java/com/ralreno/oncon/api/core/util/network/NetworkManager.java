/*
 * Reacts to phone-state and connectivity broadcasts by waking the IM connection's heartbeat, so
 * the link is rechecked soon after a call or a network change. Broadcasts are ignored until the IM
 * core is initialised and a username is set. When connectivity is lost, it also passes status 1 to
 * ConnectionManager.notifyStatusChanged.
 */
package com.ralreno.oncon.api.core.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import unnamed.NetworkUtil;

/**
 * 网络变化监听处理
 */
public class NetworkManager extends BroadcastReceiver {

    public final static String TAG = "NetworkManager";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both guards run first, so no heartbeat is woken before the core is initialised or while
        // no user name is known.
        if (!OnconIMCore.getInstance().hasInit())
            return;

        if (TextUtils.isEmpty(ConnectionManager.getInstance().getUsername()))
            return;

        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent
                .getAction())) {
            String state = intent
                    .getStringExtra(TelephonyManager.EXTRA_STATE);
            Log.debug(Constants.LOG_TAG, "IMNetworkManager the phone state change........."
                    + state);
            // A phone state change, such as a call starting or ending, may have affected the data
            // link, so the heartbeat is woken to test it.
            ConnectionManager.getInstance().wakeupHeartBeat();
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
                .getAction())) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                Log.debug(Constants.LOG_TAG, "IMNetworkManager the network is turn on.........");
                ConnectionManager.getInstance().wakeupHeartBeat();
            } else {
                Log.debug(Constants.LOG_TAG, "IMNetworkManager the network is cut off.........");
                // The heartbeat is woken on loss too, and only then is status 1 reported.
                ConnectionManager.getInstance().wakeupHeartBeat();
                ConnectionManager.getInstance().notifyStatusChanged(1);
            }
        }
        Log.debug(Constants.LOG_TAG, "IMNetworkManager action:"
                + intent.getAction());
    }

}
