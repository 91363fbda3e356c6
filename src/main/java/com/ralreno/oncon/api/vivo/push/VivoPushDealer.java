/*
 * Wraps the vivo push client behind a lazily created singleton. isEnabled checks availability and
 * also stores the context that register, getToken and unregister use later, so it must be called
 * before them. register turns push on and reports the result to the listener set through
 * setThirdPushCoreListener. The vivo callback carries no token, so an empty token is passed and
 * the id is read separately through getToken.
 */
package com.ralreno.oncon.api.vivo.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class VivoPushDealer {

    private static VivoPushDealer instance = null;

    private static final Object obj = new Object();

    private VivoPushDealer() {
    }

    public static VivoPushDealer getInstance() {
        if (instance == null) {
            synchronized (obj) {
                if (instance == null) {
                    instance = new VivoPushDealer();
                }
            }
        }
        return instance;
    }

    private ThirdIMCore.ThirdPushCoreListener thirdPushCoreListener = null;

    public void setThirdPushCoreListener(ThirdIMCore.ThirdPushCoreListener thirdPushCoreListener) {
        this.thirdPushCoreListener = thirdPushCoreListener;
    }

    private Context context;

    /**
     * True only on vivo devices (manufacturer matched ignoring case) with a vivo app id configured
     * and client support; any Throwable from these checks yields false.
     */
    public boolean isEnabled(Context context) {
        boolean rtn = false;
        // Stored before the checks, so the context is kept even when the result is false.
        this.context = context;
        try {
            if (android.os.Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
                if (!TextUtils.isEmpty(IMConfig.getInstance().VIVO_APPID)) {
                    boolean isSupport = PushClient.getInstance(context)
                            .isSupport();
                    rtn = isSupport;
                }
            }
        } catch (Throwable throwable) {
            rtn = false;
            throwable.printStackTrace();
        }
        return rtn;
    }

    public void register() {
        PushClient.getInstance(context).initialize();
        // State 0 counts as success, e.g. 0 gives (true, "0", "").
        PushClient.getInstance(context.getApplicationContext()).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int i) {
                if (VivoPushDealer.this.thirdPushCoreListener != null) {
                    VivoPushDealer.this.thirdPushCoreListener.onRegistered(0 == i, Integer.toString(i), "");
                }
            }
        });
    }

    public String getToken() {
        return PushClient.getInstance(context).getRegId();
    }

    public void unregister() {
        // The outcome of turning push off is ignored.
        PushClient.getInstance(context).turnOffPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int i) {
            }
        });
    }
}
