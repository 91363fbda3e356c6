package com.ralreno.oncon.app.im.ui;

/**
 * A group's chat (extra "data": the group id), in its plainest form, like a chat with one account.
 */
public class IMGroupMessageListActivity extends IMMessageListActivity {
}
