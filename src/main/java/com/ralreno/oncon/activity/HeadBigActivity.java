package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

/**
 * A person's head picture full screen (extra "data" the mobile); a tap closes it.
 */
public class HeadBigActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_big);
        ((HeadImageView) findViewById(R.id.head_big)).setMobile(getIntent().getStringExtra("data"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        finish();
    }
}
