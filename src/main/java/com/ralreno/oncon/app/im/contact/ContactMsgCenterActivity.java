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
import java.util.HashMap;

/**
 * Picks contacts (the user's friends) for a call: with launch 24 they go back to the conference screen to be
 * invited (extras launch 24 and members, mobile to name).
 */
public class ContactMsgCenterActivity extends BaseActivity {

    private ListView list;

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

    private static String name(LinkManFriend friend) {
        return TextUtils.isEmpty(friend.remark) ? friend.mobile : friend.remark;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.contact_confirm) {
            return;
        }
        HashMap<String, String> picked = new HashMap<String, String>();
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
            back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(back);
        }
        finish();
    }
}
