package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.receiver.OnNotiReceiver;

import java.util.Locale;

import unnamed.LoadingDialog;

/**
 * Base of the app's plain screens: each open screen stands in the application's activity stack. Clicks that a
 * layout sends to onClick (android:onClick) reach the screen's own onClick; toasts and a waiting dialog; it hears
 * notice broadcasts (finishNoti).
 */
public class BaseActivity extends Activity implements View.OnClickListener, OnNotiReceiver.NotiListener {

    private LoadingDialog progressDialog;

    /** the screen's width in pixels */
    public static int screenWidth;

    /** dark status-bar icons (on a light screen); a dark screen clears it */
    protected boolean isLightMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().activityStackManager.add(this);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /** sets the screen's layout */
    public void initContentView(int layoutResID) {
        setContentView(layoutResID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(isLightMode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        MyApplication.getInstance().activityStackManager.remove(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void finishNoti(String action) {
    }

    public void toastToMessage(int resId) {
        toastToMessage(getString(resId));
    }

    public void toastToMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(int msgRes, boolean cancelable) {
        progressDialog = LoadingDialog.show(progressDialog, this, msgRes, cancelable);
    }

    /** may be called from any thread: the dialog dismisses on its own thread */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /** the language the server answers in, as an Accept-Language value */
    public static String getLang() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country.length() == 0 ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }
}
