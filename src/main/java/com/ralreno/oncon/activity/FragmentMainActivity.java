package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.sip.ui.ConfDragFloatButton;
import com.ralreno.oncon.app.search.MainSearchActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.weex.WeexFragment;
import com.ralreno.oncon.widget.TitleView;

import unnamed.AppConstants;

import unnamed.NotificationHelper;
import unnamed.SkinButtonType;
import unnamed.SkinFactory;
import unnamed.SkinParserButtonBean;

/**
 * The main screen: a tab bar (app centre, contacts, the Weex home page, me) over the tab fragments' container (the
 * app centre shown when it opens), in the title bar the global search, and the bubble of a conference call going on.
 * Without a stored account it opens the login screen.
 */
public class FragmentMainActivity extends FragmentBaseActivity {

    /** applies the skin to the views the tabs mark */
    public SkinFactory mSkinInflaterFactory = new SkinFactory();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AccountData.getInstance().getSessionId().length() == 0) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_fragment_main);
        addTab(R.id.tab_app_center, R.string.app_center_tab, AppCenterNewFragment.class);
        addTab(R.id.tab_contacts, R.string.tab_contacts, LinkManFragment.class);
        addTab(R.id.tab_weex, R.string.tab_weex, WeexFragment.class, weexTabArgs());
        addTab(R.id.tab_me, R.string.me_tab, MoreFragment.class);
        if (savedInstanceState == null) {
            showTab(AppCenterNewFragment.class, null);
        }
        if (UserGuideActivity.guideImageIds != null && !MyApplication.getInstance().appSettings.isGuideShown()) {
            startActivity(new Intent(this, UserGuideActivity.class));
        }
        NotificationHelper.showNotificationPermissionDialog(this);
        TitleView title = (TitleView) findViewById(R.id.title);
        title.setRightValue(getString(R.string.search));
        title.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FragmentMainActivity.this, MainSearchActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        ConfDragFloatButton bubble = (ConfDragFloatButton) findViewById(R.id.conf_float_button);
        if (bubble != null) {
            bubble.release();
        }
        super.onDestroy();
    }

    /** the Weex tab's page: a URL skin button to AppConstants.weexHomeUrl, loaded when the tab is first shown */
    private Bundle weexTabArgs() {
        SkinParserButtonBean button = new SkinParserButtonBean();
        button.type = SkinButtonType.URL;
        button.url = AppConstants.weexHomeUrl;
        button.title = getString(R.string.tab_weex);
        Bundle args = new Bundle();
        args.putSerializable("skinparserbuttonbean", button);
        args.putBoolean("inViewPager", false);
        return args;
    }

    private void addTab(int id, int titleId, Class<? extends Fragment> fragmentClass) {
        addTab(id, titleId, fragmentClass, null);
    }

    /** a button in the tab bar that shows the tab's fragment (made with args) in main_content */
    private void addTab(int id, int titleId, final Class<? extends Fragment> fragmentClass, final Bundle args) {
        Button tab = new Button(this);
        tab.setId(id);
        tab.setText(titleId);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(fragmentClass, args);
            }
        });
        ((LinearLayout) findViewById(R.id.main_tabs)).addView(tab,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    /** shows the tab's fragment (made at its first showing) and hides the others */
    private void showTab(Class<? extends Fragment> fragmentClass, Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(fragmentClass.getName());
        FragmentTransaction t = fm.beginTransaction();
        for (Fragment other : fm.getFragments()) {
            if (other != fragment) {
                t.hide(other);
            }
        }
        if (fragment == null) {
            t.add(R.id.main_content, Fragment.instantiate(this, fragmentClass.getName(), args), fragmentClass.getName());
        } else {
            t.show(fragment);
        }
        t.commit();
    }
}
