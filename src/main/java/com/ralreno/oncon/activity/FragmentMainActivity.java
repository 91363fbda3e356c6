package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import unnamed.NotificationHelper;

/**
 * The main screen: a tab bar (contacts, ...) over the tab fragments' container. Without a stored account it opens the
 * login screen.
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
        Button contacts = new Button(this);
        contacts.setId(R.id.tab_contacts);
        contacts.setText(R.string.tab_contacts);
        contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_content, LinkManFragment.newInstance()).commit();
            }
        });
        ((LinearLayout) findViewById(R.id.main_tabs)).addView(contacts,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        NotificationHelper.showNotificationPermissionDialog(this);
    }
}
