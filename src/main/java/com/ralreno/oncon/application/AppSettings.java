package com.ralreno.oncon.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.data.AccountData;

import java.util.Date;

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

    /** the soft keyboard's height (px) as last measured; 0 before any */
    public int getKeyboardHeight() {
        return sp.getInt("keyboard_height", 0);
    }

    public boolean isGuideShown() {
        return sp.getBoolean("guide_shown", false);
    }

    public void setGuideShown(boolean shown) {
        sp.edit().putBoolean("guide_shown", shown).apply();
    }

    /** when the account's friend list was last taken from the server (ms), 0 when never */
    public long getFriendsSyncTime() {
        return sp.getLong("friends_sync_time_" + AccountData.getInstance().getUsername(), 0);
    }

    public void setFriendsSyncTime(Date time) {
        sp.edit().putLong("friends_sync_time_" + AccountData.getInstance().getUsername(), time.getTime()).apply();
    }

    /** when the account's business cards were last taken from the server (ms), 0 when never */
    public long getBusiCardSyncTime() {
        return sp.getLong("busicard_sync_time_" + AccountData.getInstance().getUsername(), 0);
    }

    public void setBusiCardSyncTime(Date time) {
        sp.edit().putLong("busicard_sync_time_" + AccountData.getInstance().getUsername(), time.getTime()).apply();
    }

    /** the current company (enterprise code) of the logged-in user, "" when none is chosen */
    public String getCompanyId() {
        return sp.getString("company_id_" + AccountData.getInstance().getUsername(), "");
    }

    public String getCompanyName() {
        return sp.getString("company_name_" + AccountData.getInstance().getUsername(), "");
    }

    /** the user's id (employee id) in the current company */
    public String getAccountId() {
        return sp.getString("account_id_" + AccountData.getInstance().getUsername(), "");
    }

    /** makes the company the logged-in user's current one, with the user's employee id there */
    public void setCompany(String companyId, String companyName, String accountId) {
        String user = AccountData.getInstance().getUsername();
        sp.edit().putString("company_id_" + user, companyId).putString("company_name_" + user, companyName)
                .putString("account_id_" + user, accountId).apply();
    }

    /** when the user's apps of the company were last taken from the server ("yyyy-MM-dd HH:mm:ss"), "" when never */
    public String getAppUpdateTime(String companyId) {
        return sp.getString("app_update_time_" + AccountData.getInstance().getUsername() + "_" + companyId, "");
    }

    public void setAppUpdateTime(String companyId, String time) {
        sp.edit().putString("app_update_time_" + AccountData.getInstance().getUsername() + "_" + companyId, time)
                .apply();
    }

    /** the company's opening audit has passed */
    public void setAuditPassed(boolean passed) {
        sp.edit().putBoolean("audit_passed", passed).apply();
    }

    /** when the "me" tab's app list was last taken from the server (ms), 0 when never */
    public long getLastRefreshTime() {
        return sp.getLong("me_apps_time_" + AccountData.getInstance().getUsername(), 0);
    }

    public void setLastRefreshTime(long time) {
        sp.edit().putLong("me_apps_time_" + AccountData.getInstance().getUsername(), time).apply();
    }

    /** the gesture lock is asked for when the app comes back */
    public void setGestureEnabled(boolean enabled) {
        sp.edit().putBoolean("gesture_enabled", enabled).apply();
    }

    public boolean isGestureEnabled() {
        return sp.getBoolean("gesture_enabled", false);
    }

    /** minutes in the background before the gesture lock is asked for, 0 at once */
    public void setAutoLock(int minutes) {
        sp.edit().putInt("auto_lock", minutes).apply();
    }

    public int getAutoLock() {
        return sp.getInt("auto_lock", 0);
    }

    /** the notes id a page's login handed over */
    public void saveNotesId(String notesId) {
        sp.edit().putString("notes_id", notesId).apply();
    }

    /** the web pages follow the device's rotation (setWebRotateAble), else they stay upright */
    public void setRotateAble(boolean enable) {
        sp.edit().putBoolean("rotate_able", enable).apply();
    }

    public boolean isRotateAble() {
        return sp.getBoolean("rotate_able", false);
    }

    /** listener hears each change of a setting (held weakly: the caller keeps it) */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        sp.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        sp.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /** the application's context */
    public Context getContext() {
        return context;
    }
}
