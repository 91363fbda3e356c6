package com.ralreno.oncon.app.im.ui;

import android.content.Intent;

import com.ralreno.oncon.activity.BaseActivity;

/**
 * A chat screen (a person's, a group's): its thread's messages, which also take the answers of the screens its "+"
 * panel starts.
 */
abstract class ChatActivity extends BaseActivity {

    ChatController chat;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        chat.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        chat.close();
        super.onDestroy();
    }
}
