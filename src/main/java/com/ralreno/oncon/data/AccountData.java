package com.ralreno.oncon.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.application.MyApplication;

/**
 * The logged-in account, kept in the "account" preferences.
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

    public String getBindphonenumber() {
        return sp.getString("bindphonenumber", "");
    }
}
