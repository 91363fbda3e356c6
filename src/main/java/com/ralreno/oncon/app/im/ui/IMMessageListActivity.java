package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

/**
 * A chat with one account (extra "data"), in its plainest form: who it is with and how many messages are unread
 * (extra "unreadMsgCount").
 */
public class IMMessageListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = getIntent().getStringExtra("data");
        setTitle(account);
        TextView view = new TextView(this);
        view.setText(getString(R.string.im_unread_count, account, getIntent().getIntExtra("unreadMsgCount", 0)));
        setContentView(view);
    }
}
