/*
 * Shows an app's version notes. The title comes from an extra, and the body is filled once
 * SimpleApiService.fetchInfo has run on a background thread. The result is passed to the UI thread
 * with runOnUiThread before the text view is set.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.widget.TitleView;

import unnamed.ApiResult;
import unnamed.SimpleApiService;
import unnamed.StringUtil;

/**
 * 应用的版本说明：标题为应用名称（extra "titlename"），内容为服务器上该应用（extra "app_id"）的版本与更新内容
 */
public class AppVersionInfoDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        ((TitleView) findViewById(R.id.text_title)).setTitle(StringUtil.normalize(getIntent().getStringExtra("titlename")));
        final TextView text = (TextView) findViewById(R.id.text_content);
        final String appId = getIntent().getStringExtra("app_id");
        // The fetch runs on a plain thread so the main thread stays free while the server answers.
        new Thread() {
            @Override
            public void run() {
                ApiResult result = new SimpleApiService(AppVersionInfoDetailActivity.this).fetchInfo(appId);
                // A null data object is carried through and shown below as the not-exists message.
                final PersonAppData app = (PersonAppData) result.getData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Version and remarks each pass through StringUtil.normalize before being
                        // formatted into the notes string; a missing app shows app_not_exists
                        // instead.
                        text.setText(app == null ? getString(R.string.app_not_exists) : getString(
                                R.string.app_version_notes, StringUtil.normalize(app.app_version),
                                StringUtil.normalize(app.app_remarks)));
                    }
                });
            }
        }.start();
    }
}
