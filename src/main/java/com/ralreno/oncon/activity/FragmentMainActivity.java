package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import unnamed.NotificationHelper;

/**
 * The main screen: a tab bar over the tab fragments' container. Without a stored account it opens the login screen.
 */
public class FragmentMainActivity extends FragmentBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AccountData.getInstance().getSessionId().length() == 0) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_fragment_main);
        if (UserGuideActivity.guideImageIds != null && !MyApplication.getInstance().appSettings.isGuideShown()) {
            startActivity(new Intent(this, UserGuideActivity.class));
        }
        NotificationHelper.showNotificationPermissionDialog(this);
    }
}
