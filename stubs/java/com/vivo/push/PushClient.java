package com.vivo.push;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for vivo Push's client (the vivo SDK is served by no registry): after initialize, turnOnPush gives the app
 * a reg id (state 0; 101 when not initialised) and turnOffPush takes it back.
 */
public class PushClient {

    public static final int STATE_NOT_INITIALIZED = 101;

    private static PushClient instance;

    private boolean initialized;

    private String regId;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public boolean isSupport() {
        return true;
    }

    public synchronized void initialize() {
        initialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        int state = STATE_NOT_INITIALIZED;
        synchronized (this) {
            if (initialized) {
                if (regId == null) {
                    regId = UUID.randomUUID().toString().replace("-", "");
                }
                state = 0;
            }
        }
        listener.onStateChanged(state);
    }

    public void turnOffPush(IPushActionListener listener) {
        synchronized (this) {
            regId = null;
        }
        listener.onStateChanged(0);
    }

    public synchronized String getRegId() {
        return regId;
    }
}
