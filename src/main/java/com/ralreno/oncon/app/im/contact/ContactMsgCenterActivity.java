/*
 * Lists the account's saved friends, leaving out the user's own bound number, as choices and, on
 * confirm, maps each checked friend's mobile to its shown name. The launch extra decides where the
 * picks go: back to ConfActivity as an intent extra, or into the hosted meeting through
 * MemberOperator on a thread of its own. With no picks or another launch value the screen just
 * closes.
 */
package com.ralreno.oncon.app.im.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.conf.ConfActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.data.db.LinkManHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import unnamed.Meeting;
import unnamed.MeetingManager;
import unnamed.MeetingMember;
import unnamed.MemberOperator;

/**
 * Picks contacts (the user's friends) for a call: with launch 24 they go back to the conference screen to be
 * invited (extras launch 24 and members, mobile to name); with launch 5 they are called into the instant meeting the
 * user hosts.
 */
public class ContactMsgCenterActivity extends BaseActivity {

    private ListView list;

    /**
     * Kept in the same order as the list rows, so a checked row's position indexes its friend
     * directly.
     */
    private final ArrayList<LinkManFriend> friends = new ArrayList<LinkManFriend>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_msg_center);
        list = (ListView) findViewById(R.id.contact_list);
        ArrayList<String> names = new ArrayList<String>();
        for (LinkManFriend friend : new LinkManHelper(AccountData.getInstance().getUsername()).findAll()) {
            if (!friend.mobile.equals(AccountData.getInstance().getBindphonenumber())) {
                friends.add(friend);
                names.add(name(friend));
            }
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        findViewById(R.id.contact_confirm).setOnClickListener(this);
    }

    /**
     * The remark when set, else the mobile: with an empty remark and mobile "123" the row shows
     * "123".
     */
    private static String name(LinkManFriend friend) {
        return TextUtils.isEmpty(friend.remark) ? friend.mobile : friend.remark;
    }

    private void callIntoMeeting(Collection<String> mobiles) {
        final MeetingManager manager = MeetingManager.getInstance();
        final Meeting meeting = manager.getHostedMeeting();
        // Without a meeting the user hosts, the picks are dropped.
        if (meeting == null) {
            return;
        }
        final List<MeetingMember> members = new ArrayList<MeetingMember>();
        for (String mobile : mobiles) {
            MeetingMember member = new MeetingMember();
            // The mobile number serves as the member's id too.
            member.id = member.mobile = mobile;
            members.add(member);
        }
        // The calls go out off the main thread; the screen finishes without waiting for them.
        new Thread(new Runnable() {
            public void run() {
                new MemberOperator().callMembers(members, meeting, manager);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.contact_confirm) {
            return;
        }
        // Keyed by mobile, so two friends sharing a number count once, the later row's name
        // winning.
        HashMap<String, String> picked = new HashMap<String, String>();
        // Positions not ticked read false from this array.
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < friends.size(); i++) {
            if (checked.get(i)) {
                picked.put(friends.get(i).mobile, name(friends.get(i)));
            }
        }
        if (getIntent().getIntExtra("launch", 0) == 24 && !picked.isEmpty()) {
            Intent back = new Intent(this, ConfActivity.class);
            back.putExtra("launch", 24);
            back.putExtra("members", picked);
            // With both flags a ConfActivity already on the stack is brought back and gets the
            // members through onNewIntent instead of a new instance being made.
            back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(back);
        } else if (getIntent().getIntExtra("launch", 0) == 5 && !picked.isEmpty()) {
            callIntoMeeting(picked.keySet());
        }
        // Runs in every case, including when nothing was picked.
        finish();
    }
}
