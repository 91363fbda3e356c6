/*
 * Takes an account and password, encrypts the password with the app's AES key and passes both to
 * the login helper. The button stays disabled while the request runs. Status "0" opens the main
 * screen and closes this one; any other status shows the server's text or a default failure
 * message.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;

import unnamed.AesUtil;
import unnamed.AppConstants;
import unnamed.BroadcastHelper;
import unnamed.LoginManager;

/**
 * The login screen the main screen opens while no account is stored: account, password and a button; a login opens
 * the main screen.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = ((EditText) findViewById(R.id.login_account)).getText().toString().trim();
                String password = ((EditText) findViewById(R.id.login_password)).getText().toString();
                // The account is trimmed but the password is not, so spaces in a password are
                // kept. If either field is empty, the login stops here.
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    Toast.makeText(LoginActivity.this, R.string.login_input_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabling the button stops a second tap from sending another login while one is
                // pending.
                v.setEnabled(false);
                BroadcastHelper.login(LoginActivity.this, account, AesUtil.encrypt(password, AppConstants.passwordKey),
                        "86", true, new LoginManager.LoginCallback() {
                            @Override
                            public void onLogined(String status, String desc, AccountData data) {
                                // The button is enabled again on every outcome, so a failed login
                                // can be retried.
                                findViewById(R.id.login_button).setEnabled(true);
                                if ("0".equals(status)) {
                                    startActivity(new Intent(LoginActivity.this, FragmentMainActivity.class));
                                    finish();
                                } else {
                                    Toast.makeText(LoginActivity.this, TextUtils.isEmpty(desc)
                                            ? getString(R.string.login_fail) : desc, Toast.LENGTH_SHORT).show();
                                }
                            }

                            // This screen does not use the contact-check callback.
                            @Override
                            public void onCheckContactsed(String retless, String retdesc, String synccheck,
                                                          String contactsswitch) {
                            }
                        });
            }
        });
    }
}
