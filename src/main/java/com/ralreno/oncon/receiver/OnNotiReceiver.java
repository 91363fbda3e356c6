package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the app's broadcasts and tells the listeners added for each action.
 */
public class OnNotiReceiver extends BroadcastReceiver {

    public interface NotiListener {
        void finishNoti(String action);
    }

    private final HashMap<String, ArrayList<NotiListener>> listeners = new HashMap<String, ArrayList<NotiListener>>();

    public synchronized void addNotiListener(String action, NotiListener listener) {
        ArrayList<NotiListener> list = listeners.get(action);
        if (list == null) {
            list = new ArrayList<NotiListener>();
            listeners.put(action, list);
        }
        list.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<NotiListener> list;
        synchronized (this) {
            list = listeners.get(intent.getAction());
            list = list == null ? new ArrayList<NotiListener>() : new ArrayList<NotiListener>(list);
        }
        for (NotiListener listener : list) {
            listener.finishNoti(intent.getAction());
        }
    }
}
