package com.ralreno.oncon.application;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ralreno.core.util.js.handler.SetAppBarBadgeJSHandler;
import com.ralreno.oncon.app.sip.util.NetworkChangeReceiver;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import com.ralreno.oncon.weex.WeexSDK;

import unnamed.ActivityStackManager;
import unnamed.AppBarBadgeSetter;
import unnamed.BroadcastHelper;
import unnamed.LocaleHelper;
import unnamed.LoginManager;
import unnamed.NetworkUtil;
import unnamed.NotificationHelper;

/**
 * The app: its settings holders, the open activities (and the gesture lock when it comes back) and the listeners
 * registered under a key. Started with an account stored (its password kept), it logs the account in to the IM server.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public AppSettings appSettings;

    /** the settings under the names the pay code reads them by (the app's id, the user's id) */
    public AppSettings appConfig;
    public AppSettings userInfo;

    /** the settings under the name the app centre reads them by (company, account, app update times) */
    public AppSettings preferences;

    /** the settings under the names the web pages' handlers read them by (settings, the app's context) */
    public AppSettings settings;
    public AppSettings appContext;

    public ActivityStackManager activityStackManager;

    public FileSizeStore fileSizeStore;

    private final HashMap<String, ArrayList<Object>> listeners = new HashMap<String, ArrayList<Object>>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appSettings = new AppSettings(this);
        appConfig = userInfo = preferences = settings = appContext = appSettings;
        activityStackManager = new ActivityStackManager();
        GestureLock gestureLock = new GestureLock(appSettings);
        registerActivityLifecycleCallbacks(gestureLock);
        BroadcastHelper.registerReceiver(this, gestureLock, new IntentFilter(BroadcastHelper.ACTION_GESTURE_STATE));
        fileSizeStore = new FileSizeStore(this);
        NotificationHelper.createNotificationChannels(this);
        NetworkUtil.registerNetworkCallback(this);
        // since Android 7 the network's changes reach only receivers registered at run time
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        LocaleHelper.saveSystemLanguage(this, Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
        WeexSDK.getInstance().init(this);
        SetAppBarBadgeJSHandler.removeListener(AppBarBadgeSetter.INSTANCE);
        SetAppBarBadgeJSHandler.addListener(AppBarBadgeSetter.INSTANCE);
        AccountData account = AccountData.getInstance();
        if (account.getSessionId().length() > 0 && account.getPassword().length() > 0) {
            LoginManager.loginIM(this, account.getUsername(), account.getPassword());
        }
    }

    public synchronized void addListener(String key, Object listener) {
        ArrayList<Object> list = listeners.get(key);
        if (list == null) {
            list = new ArrayList<Object>();
            listeners.put(key, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(String key, Object listener) {
        ArrayList<Object> list = listeners.get(key);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** a copy of the listeners registered under key, as the type the caller takes them for */
    @SuppressWarnings("unchecked")
    public synchronized <T> ArrayList<T> getListeners(String key) {
        ArrayList<Object> list = listeners.get(key);
        return (ArrayList<T>) (list == null ? new ArrayList<Object>() : new ArrayList<Object>(list));
    }
}
