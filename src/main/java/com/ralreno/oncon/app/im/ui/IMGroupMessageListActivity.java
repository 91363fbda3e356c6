package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.ThreadTypeHolder;

/**
 * A group's chat (extra "data": the group id), in its plainest form: the group's name, its latest stored messages,
 * the ways to its members (the member list, and for an owner removing a member), the input bar and its "+" panel.
 */
public class IMGroupMessageListActivity extends BaseActivity {

    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_im_group_message_list);
        groupId = getIntent().getStringExtra("data");
        SIXmppGroupInfo group = IMDataDB.getInstance().getGroupById(groupId);
        if (group != null) {
            ((TitleView) findViewById(R.id.title)).setTitle(group.name);
            boolean owner = group.owners != null && group.owners.contains(ConnectionManager.getInstance().getUsername());
            findViewById(R.id.group_remove_member).setVisibility(owner ? View.VISIBLE : View.GONE);
        }
        findViewById(R.id.group_remove_member).setOnClickListener(this);
        IMMessageListActivity.setupMoreBar(this, ThreadTypeHolder.ThreadKind.GROUP, groupId,
                group == null ? groupId : group.name, group == null ? null : group.roomtype);
        ArrayList<String> lines = new ArrayList<String>();
        ArrayList<SIXmppMessage> messages = IMDataDB.getInstance().queryMsgByLimit(groupId,
                ConnectionManager.getInstance().getUsername(), 0, 20, "desc");
        Collections.reverse(messages);
        for (SIXmppMessage message : messages) {
            lines.add(message.from + ": " + message.textContent);
        }
        ((ListView) findViewById(R.id.group_messages)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.common_title_TV_right) {
            startActivity(new Intent(this, IMGroupMemMngActivity.class).putExtra("groupId", groupId));
        } else if (id == R.id.group_remove_member) {
            startActivity(new Intent(this, IMGroupMemDelActivity.class).putExtra("groupId", groupId));
        }
    }
}
