package com.ralreno.core.util.js;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.application.MyApplication;

/**
 * A fragment without a view that starts a screen for its result from the screen in front (context when it is one)
 * and hands the result on; null when there is no screen in front or nothing can handle the intent.
 */
public class ResultFragment extends Fragment {

    public interface ResultListener {
        /** data null: cancelled or not started */
        void onResult(Intent data);
    }

    private Intent intent;
    private ResultListener listener;

    public static void start(Context context, Intent intent, ResultListener listener) {
        Activity activity = context instanceof Activity ? (Activity) context
                : MyApplication.getInstance().activityStackManager.getTopActivity();
        if (activity == null || intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onResult(null);
            return;
        }
        ResultFragment fragment = new ResultFragment();
        fragment.intent = intent;
        fragment.listener = listener;
        activity.getFragmentManager().beginTransaction().add(fragment, "result").commitAllowingStateLoss();
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (intent != null) {
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (listener != null) {
            listener.onResult(resultCode == Activity.RESULT_OK ? data : null);
        }
    }
}
