package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import unnamed.NotificationHelper;

/**
 * The main screen: a tab bar over the tab fragments' container.
 */
public class FragmentMainActivity extends FragmentBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_main);
        if (UserGuideActivity.guideImageIds != null && !MyApplication.getInstance().appSettings.isGuideShown()) {
            startActivity(new Intent(this, UserGuideActivity.class));
        }
        NotificationHelper.showNotificationPermissionDialog(this);
    }
}
