package com.ralreno.oncon.application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralreno.oncon.activity.LockPatternActivity;

import unnamed.GestureLockPrefs;

/**
 * The gesture lock when the app comes back: the app's screens are watched, and a return after the auto-lock minutes
 * in the background opens LockPatternActivity while the lock is on and a pattern is stored. Whether it is on comes
 * from AppSettings at the start, then from the gesture-state broadcast (BroadcastHelper.sendGestureState).
 */
public class GestureLock extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks {

    private final AppSettings settings;

    private boolean on;

    /** the app's screens that are started (shown) */
    private int started;

    /** when the app went to the background (ms), 0 before it did or when its screen is only being remade */
    private long leftAt;

    public GestureLock(AppSettings settings) {
        this.settings = settings;
        on = settings.isGestureEnabled();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        on = intent.getBooleanExtra("enabled", false);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0 && leftAt > 0 && on && !(activity instanceof LockPatternActivity)
                && System.currentTimeMillis() - leftAt >= settings.getAutoLock() * 60000L
                && new GestureLockPrefs(activity).getPattern().length() > 0) {
            activity.startActivity(new Intent(activity, LockPatternActivity.class));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0) {
            leftAt = activity.isChangingConfigurations() ? 0 : System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
