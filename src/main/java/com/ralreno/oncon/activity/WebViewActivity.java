/*
 * Hosts a WebViewUI under a title bar and loads whatever getUrl returns, which subclasses
 * override. File access is enabled so that local unpacked pages can load. Orientation follows
 * settings.isRotateAble: it is applied once in onCreate and again on each preference change
 * through the listener. That listener is registered in onCreate and removed in onDestroy. Back
 * walks the page's history before it leaves the screen.
 */
package com.ralreno.oncon.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.WebViewUI;

/**
 * 网页界面：标题（extra "title"；extra "hideTitle" 为 "1" 时不显示）下的应用内网页，打开 extra "url"（也可以是解压后应用的
 * 本地文件）；网页经 WebViewUI 调用应用的功能。页面随设备旋转与否按设置 isRotateAble（网页的 setWebRotateAble），否则保持竖屏
 */
public class WebViewActivity extends BaseActivity {

    public WebViewUI webView;

    /**
     * Reapplies orientation on any key change, not only the rotate setting; the same instance has
     * to be passed to unregister.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener rotateListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
                    applyRotation();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        String title = getIntent().getStringExtra("title");
        ((TitleView) findViewById(R.id.web_title)).setTitle(title == null ? "" : title);
        if ("1".equals(getIntent().getStringExtra("hideTitle"))) {
            findViewById(R.id.web_title).setVisibility(View.GONE);
        }
        webView = new WebViewUI(this);
        webView.getSettings().setAllowFileAccess(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        ((ViewGroup) findViewById(R.id.web_container)).addView(webView);
        webView.loadUrl(getUrl());
        applyRotation();
        MyApplication.getInstance().settings.registerListener(rotateListener);
    }

    private void applyRotation() {
        setRequestedOrientation(MyApplication.getInstance().settings.isRotateAble()
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so the setting can no longer change this activity's
        // orientation once it is gone.
        MyApplication.getInstance().settings.unregisterListener(rotateListener);
        super.onDestroy();
    }

    /** 要打开的地址 */
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    public void onBackPressed() {
        // Walks back through the page's own history first; only when there is none does back close
        // the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
