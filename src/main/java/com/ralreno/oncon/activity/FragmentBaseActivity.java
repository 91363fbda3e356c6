package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ralreno.oncon.application.MyApplication;

/**
 * Base of the screens that hold fragments: each open screen stands in the application's activity stack.
 */
public class FragmentBaseActivity extends FragmentActivity {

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

    public void toastToMessage(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }
}
