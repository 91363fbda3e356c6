package com.ralreno.oncon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.receiver.OnNotiReceiver;

import java.util.Locale;

/**
 * Base of the app's plain screens: each open screen stands in the application's activity stack. It hears the clicks
 * of its title bar's buttons (onClick), shows a waiting dialog and toasts, and hears notice broadcasts (finishNoti).
 */
public class BaseActivity extends Activity implements View.OnClickListener, OnNotiReceiver.NotiListener {

    private ProgressDialog progressDialog;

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

    /** the language the server answers in, as an Accept-Language value */
    public static String getLang() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country.length() == 0 ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void finishNoti(String action) {
    }

    public void showProgressDialog(int message, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(message));
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void toastToMessage(int message) {
        toastToMessage(getString(message));
    }

    public void toastToMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
