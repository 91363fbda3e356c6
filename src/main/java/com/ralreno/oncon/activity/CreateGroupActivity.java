/*
 * Reads a group name and member ids, then creates the group off the main thread while a wait
 * dialog shows that cannot be cancelled. Success closes the screen; failure leaves it open with a
 * toast.
 */
package com.ralreno.oncon.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;

import java.util.ArrayList;

import unnamed.ConfServiceManager;

/**
 * Creates an IM group: its name and its members' ids (separated by commas); the user becomes its owner.
 */
public class CreateGroupActivity extends BaseActivity {

    private EditText nameInput;

    private EditText membersInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        nameInput = (EditText) findViewById(R.id.create_group_name);
        membersInput = (EditText) findViewById(R.id.create_group_members);
        findViewById(R.id.create_group_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A click from the view common_title_TV_left just closes the screen.
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.create_group_button) {
            final String name = nameInput.getText().toString().trim();
            final ArrayList<String> members = new ArrayList<String>();
            // Ids may be separated by commas, full-width commas or whitespace, in any mix and
            // number. For example, "a, b，c" gives a, b and c.
            for (String id : membersInput.getText().toString().split("[,，\\s]+")) {
                // A leading separator makes split return an empty first piece, as " ,a" gives ""
                // and "a". That empty piece is dropped here.
                if (id.length() > 0) {
                    members.add(id);
                }
            }
            // A name and at least one member are both required before any request is made.
            if (TextUtils.isEmpty(name) || members.isEmpty()) {
                toastToMessage(R.string.create_group_input_empty);
                return;
            }
            showProgressDialog(R.string.wait, false);
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return ConfServiceManager.getInstance().getGroupManager().createGroup(name, members);
                }

                @Override
                protected void onPostExecute(String groupId) {
                    hideProgressDialog();
                    // A null group id from createGroup is taken as failure.
                    if (groupId == null) {
                        toastToMessage(R.string.create_group_fail);
                    } else {
                        finish();
                    }
                }
            }.execute();
        }
    }
}
