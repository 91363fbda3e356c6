/*
 * Base for screens that hold fragments. It keeps each screen in the application's activity stack
 * from onCreate to onDestroy and keeps one wait dialog that is reused. A successful scan result
 * becomes the QR login confirmation screen.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralreno.oncon.app.user.QrcodeLoginConfirmActivity;
import com.ralreno.oncon.application.MyApplication;

import unnamed.CallDialer;
import unnamed.LoadingDialog;

/**
 * Base of the screens that hold fragments: each open screen stands in the application's activity stack.
 */
public class FragmentBaseActivity extends FragmentActivity {

    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().activityStackManager.add(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed first, so a dialog still showing closes along with its screen.
        hideProgressDialog();
        MyApplication.getInstance().activityStackManager.remove(this);
        super.onDestroy();
    }

    /** a code scanned by the app centre's scan button (CallDialer.scan) is a QR login's id: its confirmation */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the called screen set no result intent, so the extra is read only when
        // an intent exists.
        String scanned = data == null ? null : data.getStringExtra("SCAN_RESULT");
        // All three checks must hold, so a cancelled scan or an empty code opens nothing.
        if (requestCode == CallDialer.REQUEST_SCAN && resultCode == RESULT_OK && !TextUtils.isEmpty(scanned)) {
            startActivity(new Intent(this, QrcodeLoginConfirmActivity.class).putExtra("qrcodeID", scanned));
        }
    }

    public void toastToMessage(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(int msgRes, boolean cancelable) {
        // The previous dialog is passed in with the message and cancel flag. The returned dialog
        // replaces the field, so hideProgressDialog dismisses the latest one.
        progressDialog = LoadingDialog.show(progressDialog, this, msgRes, cancelable);
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
