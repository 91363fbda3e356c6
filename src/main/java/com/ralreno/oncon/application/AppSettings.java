package com.ralreno.oncon.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.data.AccountData;

/**
 * The app's stored settings (one preferences file).
 */
public class AppSettings {

    private final Context context;

    private final SharedPreferences sp;

    public AppSettings(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /** the app's id at the services (its package name) */
    public String getAppId() {
        return context.getPackageName();
    }

    /** the logged-in user's id (the account name) */
    public String getUserId() {
        return AccountData.getInstance().getUsername();
    }

    public boolean isNotificationPromptShown() {
        return sp.getBoolean("notification_prompt_shown", false);
    }

    public void setNotificationPromptShown(boolean shown) {
        sp.edit().putBoolean("notification_prompt_shown", shown).apply();
    }

    public boolean isGuideShown() {
        return sp.getBoolean("guide_shown", false);
    }

    public void setGuideShown(boolean shown) {
        sp.edit().putBoolean("guide_shown", shown).apply();
    }
}
