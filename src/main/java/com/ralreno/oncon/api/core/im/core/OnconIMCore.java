package com.ralreno.oncon.api.core.im.core;

import android.content.Context;

import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.data.AccountData;

import unnamed.CallManager;
import unnamed.ConfServiceManager;
import unnamed.MeetingManager;

/**
 * The IM core. It counts as started once init has run; until then network changes leave the IM connection alone.
 * login connects the account to the IM server (blocking; not on the main thread) and starts its SIP calls (under
 * the bound phone number); logout ends both.
 */
public class OnconIMCore {

    private static OnconIMCore instance;

    private Context context;

    public static synchronized OnconIMCore getInstance() {
        if (instance == null) {
            instance = new OnconIMCore();
        }
        return instance;
    }

    /** readies the IM services, which then follow every login */
    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        ConfServiceManager.getInstance();
        MeetingManager.getInstance();
    }

    public boolean hasInit() {
        return context != null;
    }

    public Context getContext() {
        return context;
    }

    /** true once the account is logged in to the IM server; the phone maker's push service then follows the account */
    public boolean login(String username, String password) {
        boolean ok = ConnectionManager.getInstance().login(username, password);
        if (ok) {
            CallManager.start(context, AccountData.getInstance().getBindphonenumber());
        }
        if (ok && hasInit()) {
            ThirdIMCore.register(context);
        }
        return ok;
    }

    public void logout() {
        CallManager.stop();
        ConnectionManager.getInstance().logout();
    }
}
