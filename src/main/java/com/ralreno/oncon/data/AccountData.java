package com.ralreno.oncon.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.application.MyApplication;

/**
 * The logged-in account, kept in the "account" preferences; LoginManager stores it at login.
 */
public class AccountData {

    private static AccountData instance;

    private final Context context;

    private final SharedPreferences sp;

    private AccountData(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public static synchronized AccountData getInstance() {
        if (instance == null || instance.context != MyApplication.getInstance()) {
            instance = new AccountData(MyApplication.getInstance());
        }
        return instance;
    }

    /** stores the account the server answered a login with; the password only when it is to be kept */
    public void save(String username, String password, String bindphonenumber, String sessionId, String onconUuid) {
        sp.edit().putString("username", username).putString("password", password)
                .putString("bindphonenumber", bindphonenumber).putString("sessionid", sessionId)
                .putString("onconuuid", onconUuid).apply();
    }

    public String getUsername() {
        return sp.getString("username", "");
    }

    public String getPassword() {
        return sp.getString("password", "");
    }

    public String getBindphonenumber() {
        return sp.getString("bindphonenumber", "");
    }

    public String getSessionId() {
        return sp.getString("sessionid", "");
    }

    public String getOnconUuid() {
        return sp.getString("onconuuid", "");
    }

    /** the account's session ends (its name stays for the next login) */
    public void logout() {
        sp.edit().remove("password").remove("sessionid").remove("onconuuid").apply();
    }
}
