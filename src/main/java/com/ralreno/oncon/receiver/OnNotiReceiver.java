/*
 * Keeps listeners per intent action. When a broadcast arrives, it calls each listener registered
 * for that action, in the order they were added. Listeners are never removed here, and a listener
 * added twice is called twice.
 */
package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hands the app's notice broadcasts to the listeners added for their action.
 */
public class OnNotiReceiver extends BroadcastReceiver {

    /** hears a notice broadcast by its action */
    public interface NotiListener {
        void finishNoti(String action);
    }

    private final HashMap<String, ArrayList<NotiListener>> listeners = new HashMap<String, ArrayList<NotiListener>>();

    public synchronized void addListener(String action, NotiListener listener) {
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
            // The list is copied under the lock and the listeners are called outside it. A
            // listener that calls addListener from finishNoti therefore neither changes the list
            // being iterated nor runs while holding the lock. An action with no listeners gives an
            // empty list.
            list = list == null ? new ArrayList<NotiListener>() : new ArrayList<NotiListener>(list);
        }
        for (NotiListener listener : list) {
            listener.finishNoti(intent.getAction());
        }
    }
}
