package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;

import com.ralreno.oncon.app.sip.ui.IncallActivity;

/**
 * The video call opened from a chat: the call screen with its video pane from the start, the own picture at the
 * bottom right.
 */
public class VideoCallActivity extends IncallActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("VideoEnabled", true);
        super.onCreate(savedInstanceState);
    }
}
