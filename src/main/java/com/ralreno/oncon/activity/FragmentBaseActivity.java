package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ralreno.oncon.application.MyApplication;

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
        hideProgressDialog();
        MyApplication.getInstance().activityStackManager.remove(this);
        super.onDestroy();
    }

    public void toastToMessage(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(int msgRes, boolean cancelable) {
        progressDialog = LoadingDialog.show(progressDialog, this, msgRes, cancelable);
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
