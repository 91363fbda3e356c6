package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;

/**
 * A screen whose content this app does not hold: its title over "暂无内容".
 */
public abstract class EmptyContentActivity extends BaseActivity {

    /** the screen's title */
    protected abstract int titleId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        ((TitleView) findViewById(R.id.text_title)).setTitle(getString(titleId()));
        ((TextView) findViewById(R.id.text_content)).setText(R.string.me_empty);
    }
}
