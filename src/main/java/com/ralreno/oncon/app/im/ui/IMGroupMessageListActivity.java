/*
 * Opens a group chat for the group id in the intent's "data" extra, looking up the group in
 * IMDataDB for its title, owners and room type. The remove-member button is visible only when the
 * current user is among the owners. The "+" panel and the ChatController both get the group's
 * name, or the bare id when the group is not stored. Title-bar buttons close the screen or open
 * member management, and remove-member opens member removal, each passing the id as "groupId".
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.widget.TitleView;

import unnamed.ThreadTypeHolder;

/**
 * A group's chat (extra "data": the group id), in its plainest form: the group's name, its messages, the ways to
 * its members (the member list, and for an owner removing a member), the input bar and its "+" panel.
 */
public class IMGroupMessageListActivity extends ChatActivity {

    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_im_group_message_list);
        groupId = getIntent().getStringExtra("data");
        SIXmppGroupInfo group = IMDataDB.getInstance().getGroupById(groupId);
        if (group != null) {
            ((TitleView) findViewById(R.id.title)).setTitle(group.name);
            // A null owners list counts as not being an owner.
            boolean owner = group.owners != null && group.owners.contains(ConnectionManager.getInstance().getUsername());
            findViewById(R.id.group_remove_member).setVisibility(owner ? View.VISIBLE : View.GONE);
        }
        // The listener is set even when the group is missing, and in that case the button keeps
        // the visibility from its layout.
        findViewById(R.id.group_remove_member).setOnClickListener(this);
        String name = group == null ? groupId : group.name;
        IMMessageListActivity.setupMoreBar(this, ThreadTypeHolder.ThreadKind.GROUP, groupId, name,
                group == null ? null : group.roomtype);
        // Built last, after setContentView, because its constructor looks up the list and input
        // bar in this layout.
        chat = new ChatController(this, SIXmppThreadInfo.Type.GROUP, groupId, name);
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
