/*
 * Listens for network broadcasts and, once a phone number is bound, acts only when availability or
 * connection type differs from the last stored values. On a change it saves the new values in
 * static fields. When the matching AppConstants flags allow, it then refreshes NetworkManager and
 * tells an existing CallManager to recheck reachability. Last, it passes the new type to each
 * registered NetChangeListener.
 */
package com.ralreno.oncon.app.sip.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.util.network.NetworkManager;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.receiver.ClearDNSReceiver;

import java.util.ArrayList;

import unnamed.AppConstants;
import unnamed.CallManager;
import unnamed.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Last known availability, shared by all instances and seeded when the class loads. onReceive
     * acts only when this value or the connection type changes.
     */
    public static boolean networkAvailable = NetworkUtil.isNetworkAvailable(MyApplication.getInstance());
    /**
     * Like networkAvailable, this is shared by all instances, and broadcasts skipped because no
     * phone number is bound do not update it.
     */
    private static int lastNetType = NetworkUtil.getConnectionType(MyApplication.getInstance());
    NetworkManager networkManager = new NetworkManager();
    ClearDNSReceiver clearDnsReceiver = new ClearDNSReceiver();
    /**
     * Public and static, so it is shared by every receiver instance.
     */
    public static ArrayList<NetChangeListener> listeners = new ArrayList<NetChangeListener>();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (TextUtils.isEmpty(AccountData.getInstance().getBindphonenumber())) {
            return;
        }
        Log.debug("NetworkState:" + intent.getAction() + ":" + NetworkUtil.getNetworkType());

        boolean nowAvailable = NetworkUtil.isNetworkAvailable(MyApplication.getInstance());
        int netType = NetworkUtil.getConnectionType(context);
        // Managers and listeners hear of connects, disconnects and changes of network type.
        if (nowAvailable == networkAvailable && netType == lastNetType) {
            return;
        }
        networkAvailable = nowAvailable;
        lastNetType = netType;

        //网络状态切换，刷新网络管理器
        if (AppConstants.networkManagerEnabled) {
            try {
                // A failure here is printed, and the call manager and listeners are still
                // notified.
                networkManager.onReceive(context, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //网络状态切换，通知通话管理器
        if (AppConstants.callManagerEnabled) {
            if (CallManager.isInstantiated()) {
                // Guarded by isInstantiated, so a broadcast does not create the call manager.
                CallManager.getInstance().updateNetworkReachability();
            }
        }

        try {
            if (listeners != null && listeners.size() > 0) {
                // Listeners are notified from a copy, so one that adds or removes listeners inside
                // onNetChange does not disturb the loop; each listener's failure is logged and the
                // rest still run.
                ArrayList<NetChangeListener> listenersCopy = new ArrayList<NetChangeListener>();
                listenersCopy.addAll(listeners);
                for (NetChangeListener listener : listenersCopy) {
                    try {
                        listener.onNetChange(netType);
                    } catch (Throwable e) {
                        Log.error(e);
                    }
                }
            }

        } catch (Throwable e) {
            Log.error(e);
        }
    }

    public interface NetChangeListener {
        void onNetChange(int netType);
    }
}
