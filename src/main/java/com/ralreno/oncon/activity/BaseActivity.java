package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ralreno.oncon.application.MyApplication;

import java.util.Locale;

/**
 * Base of the app's plain screens: each open screen stands in the application's activity stack. Views whose
 * android:onClick is "onClick" reach onClick, which the screens override; toasts show the screen's messages.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().activityStackManager.add(this);
    }

    @Override
    protected void onDestroy() {
        MyApplication.getInstance().activityStackManager.remove(this);
        super.onDestroy();
    }

    /** the language the server answers in, as an Accept-Language value */
    public static String getLang() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country.length() == 0 ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    public void onClick(View v) {
    }

    public void toastToMessage(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }
}
