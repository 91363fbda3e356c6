/*
 * Shows a text screen saying the current enterprise's business isn't opened yet, with the company
 * name from preferences filled into the tip string.
 */
package com.ralreno.oncon.activity.enterprise;

import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.TitleView;

/**
 * 企业业务开通提示（给企业管理员）：当前企业的业务尚未开通
 */
public class EnterpriseBusiOpenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        ((TitleView) findViewById(R.id.text_title)).setTitle(getString(R.string.enterprise_busi_open));
        ((TextView) findViewById(R.id.text_content)).setText(getString(R.string.enterprise_busi_open_tip,
                MyApplication.getInstance().preferences.getCompanyName()));
    }
}
