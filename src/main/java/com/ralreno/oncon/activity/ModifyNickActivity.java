/*
 * Lets the user change their nickname. The box starts with the "nickname" extra, and save sends
 * the trimmed text to the server on a worker thread. On a "0" status the name is also stored in
 * the account's NickNameHelper, keyed by the formatted bound phone. The UI thread then hides the
 * progress dialog, toasts success and closes. On any other status it toasts the server's message,
 * or a no-response text when that is empty, and the screen stays open.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.NickNameHelper;

import unnamed.ApiResult;
import unnamed.ApiUrls;
import unnamed.StringUtil;

/**
 * 修改昵称：extra "nickname" is the current one; "保存" gives the user the new nickname at the server, keeps it in
 * the nickname store (under the formatted phone number) and closes; a refusal is shown.
 */
public class ModifyNickActivity extends BaseActivity {

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nick);
        input = (EditText) findViewById(R.id.nick_input);
        input.setText(getIntent().getStringExtra("nickname"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click first goes through BaseActivity's handling in super.onClick; only the save
        // button continues here.
        if (v.getId() != R.id.nick_save) {
            return;
        }
        // Trimmed, so a name of nothing but spaces counts as empty and is refused before any
        // request is made.
        final String nickname = input.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            toastToMessage(R.string.modify_nick_empty);
            return;
        }
        // Passed false, so the user can't dismiss the wait; only the UI-thread runnable below
        // hides it.
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ApiResult result = new ApiUrls(ModifyNickActivity.this).setNickname(nickname);
                if ("0".equals(result.getStatus())) {
                    AccountData account = AccountData.getInstance();
                    // Written on the worker thread before runOnUiThread is posted, so the local
                    // copy is stored by the time the screen finishes.
                    new NickNameHelper(account.getUsername()).add(StringUtil.formatPhone(account.getBindphonenumber()),
                            nickname);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        if ("0".equals(result.getStatus())) {
                            toastToMessage(R.string.success);
                            finish();
                        } else {
                            toastToMessage(TextUtils.isEmpty(result.getMessage())
                                    ? getString(R.string.enter_error_servernoresponse) : result.getMessage());
                        }
                    }
                });
            }
        }).start();
    }
}
