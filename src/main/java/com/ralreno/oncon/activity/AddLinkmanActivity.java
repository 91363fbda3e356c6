/*
 * A form screen that either adds a friend by mobile number with a remark, or changes an existing
 * friend's remark, depending on the "mode" extra. Both actions go through ContactManager3, and the
 * screen finishes only when the callback reports success. On failure the screen stays open with
 * the form as entered. In edit mode the mobile field is shown but disabled, and the caller
 * receives the trimmed remark.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.widget.TitleView;

import unnamed.ContactManager3;

/**
 * Adds a friend (mode "add": the mobile and a remark) or edits a friend's remark (mode "edit", extra "data" the
 * friend) through the server; a saved edit returns RESULT_OK with the new "remark".
 */
public class AddLinkmanActivity extends BaseActivity {

    private ContactManager3 linkmanStore;

    private LinkManFriend friend;

    private boolean edit;

    private EditText mobileEdit;

    private EditText remarkEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_linkman);
        linkmanStore = new ContactManager3(this);
        // Any mode other than "edit", including a missing one, means add.
        edit = "edit".equals(getIntent().getStringExtra("mode"));
        // data is optional in add mode, where it only pre-fills the fields. Edit mode reads
        // friend.id when saving, so it relies on data being given.
        friend = (LinkManFriend) getIntent().getSerializableExtra("data");
        mobileEdit = (EditText) findViewById(R.id.add_linkman_mobile);
        remarkEdit = (EditText) findViewById(R.id.add_linkman_remark);
        ((TitleView) findViewById(R.id.title)).setTitle(getString(edit ? R.string.linkman_edit : R.string.linkman_add));
        if (friend != null) {
            mobileEdit.setText(friend.mobile);
            remarkEdit.setText(friend.remark);
        }
        // The mobile number identifies the friend being edited, so it can only be typed when
        // adding.
        mobileEdit.setEnabled(!edit);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.add_linkman_save) {
            // The remark is trimmed before it is sent and before it is returned, so "  hi " is
            // saved and reported as "hi".
            final String remark = remarkEdit.getText().toString().trim();
            if (edit) {
                linkmanStore.updateRemark(friend.id, remark, new ContactManager3.RemarkCallback() {
                    @Override
                    public void onRemarkFinished(boolean success) {
                        // On failure nothing happens here, which leaves the user on the form to
                        // try again.
                        if (success) {
                            setResult(RESULT_OK, new Intent().putExtra("remark", remark));
                            finish();
                        }
                    }
                });
            } else {
                linkmanStore.addFriend(mobileEdit.getText().toString().trim(), remark,
                        new ContactManager3.AddCallback() {
                            @Override
                            public void onAddFinished(boolean success) {
                                if (success) {
                                    // Adding returns RESULT_OK with no extras, unlike edit, which
                                    // returns the remark.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        });
            }
        }
    }
}
