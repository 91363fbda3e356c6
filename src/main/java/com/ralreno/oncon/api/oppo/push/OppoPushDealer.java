/*
 * Wraps the OPPO push client behind a lazily created singleton. It checks whether OPPO push can be
 * used, registers with the configured key and secret, and exposes the register id and
 * unregistration. Of the client callbacks, only the registration result is used. It goes to the
 * listener set through setThirdPushCoreListener, so that listener must be set before register is
 * called for the result to be seen. The callback object is built once in the constructor and
 * reused for every registration.
 */
package com.ralreno.oncon.api.oppo.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;

import java.util.List;

import unnamed.OppoPushCallback;
import unnamed.OppoPushClient;
import unnamed.OppoPushItem;

public class OppoPushDealer {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile OppoPushDealer instance = null;

    private static final Object obj = new Object();

    private OppoPushDealer() {
        // Every callback here except onRegister does nothing.
        pushCallback = new OppoPushCallback() {

            @Override
            public void onSetUserAccounts(int i, List<OppoPushItem> list) {
            }

            @Override
            public void onUnsetAliases(int i, List<OppoPushItem> list) {
            }

            @Override
            public void onUnsetUserAccounts(int i, List<OppoPushItem> list) {
            }

            @Override
            public void onSetPushTime(int i, String s) {
            }

            @Override
            public void onGetNotificationStatus(int i, int i1) {
            }

            @Override
            public void onSetTags(int i, List<OppoPushItem> list) {
            }

            @Override
            public void onUnsetTags(int i, List<OppoPushItem> list) {
            }

            @Override
            public void onSetAliases(int i, List<OppoPushItem> list) {
            }

            @Override
            public void onGetUserAccounts(int i, List<OppoPushItem> list) {
            }

            @Override
            public void onGetAliases(int i, List<OppoPushItem> list) {
            }

            @Override
            public void onGetTags(int i, List<OppoPushItem> list) {
            }

            @Override
            public void onUnRegister(int i) {
            }

            @Override
            public void onGetPushStatus(int i, int i1) {
            }

            // A code of 0 counts as success; the code is also passed as text, e.g. 0 gives (true,
            // "0", token) and 5 gives (false, "5", token).
            @Override
            public void onRegister(int code, String token) {
                if (thirdPushCoreListener != null) {
                    thirdPushCoreListener.onRegistered(0 == code, Integer.toString(code), token);
                }
            }
        };
    }

    /**
     * The outer check skips locking once the instance exists; the inner check under the lock stops
     * two racing threads from each building one.
     */
    public static OppoPushDealer getInstance() {
        if (instance == null) {
            synchronized (obj) {
                if (instance == null) {
                    instance = new OppoPushDealer();
                }
            }
        }
        return instance;
    }

    private ThirdIMCore.ThirdPushCoreListener thirdPushCoreListener = null;
    private OppoPushCallback pushCallback = null;

    public void setThirdPushCoreListener(ThirdIMCore.ThirdPushCoreListener thirdPushCoreListener) {
        this.thirdPushCoreListener = thirdPushCoreListener;
    }

    /**
     * True only on devices whose manufacturer is OPPO (any letter case), with an OPPO app id
     * configured and the client reporting support; any Throwable from these checks yields false.
     */
    public boolean isEnabled(Context context) {
        boolean rtn = false;
        try {
            if (android.os.Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
                if (!TextUtils.isEmpty(IMConfig.getInstance().OPPO_APPID)) {
                    boolean isSupport = OppoPushClient.isSupport(context);
                    rtn = isSupport;
                }
            }
        } catch (Throwable throwable) {
            rtn = false;
            throwable.printStackTrace();
        }
        return rtn;
    }

    /**
     * The outcome arrives asynchronously through pushCallback.onRegister, not as a return value.
     */
    public void register(Context context) {
        OppoPushClient.getInstance().register(context, IMConfig.getInstance().OPPO_APPKEY, IMConfig.getInstance().OPPO_APPSECRET, pushCallback);
    }

    public String getToken() {
        return OppoPushClient.getInstance().getRegisterId();
    }

    public void unregister() {
        OppoPushClient.getInstance().unregister();
    }
}
