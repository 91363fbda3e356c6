package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;

/**
 * Sends and receives the app's broadcasts; closes cursors; opens the main screen and the feedback page.
 */
public class BroadcastHelper {

    public static final String ACTION_GESTURE_STATE = "com.ralreno.oncon.GESTURE_STATE";

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // was not registered
        }
    }

    public static void sendBroadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** logs account in (password encrypted with AppConstants.passwordKey) and stores it; see LoginManager */
    public static void login(Activity activity, String account, String password, String countryCode,
                             boolean savePassword, LoginManager.LoginCallback callback) {
        new LoginManager(activity).login(account, password, countryCode, savePassword, callback);
    }

    /**
     * switches account: the session ends (IM and calls logged out), the open screens close and the login screen
     * opens
     */
    public static void changeAccount(Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OnconIMCore.getInstance().logout();
            }
        }).start();
        AccountData.getInstance().logout();
        ArrayList<Activity> open = new ArrayList<Activity>(MyApplication.getInstance().activityStackManager.stack);
        activity.startActivity(new Intent(activity, LoginActivity.class));
        for (Activity a : open) {
            a.finish();
        }
    }

    /** tells the app's screens that the gesture lock was turned on or off */
    public static void sendGestureState(Context context, boolean enabled) {
        sendBroadcast(context, new Intent(ACTION_GESTURE_STATE).putExtra("enabled", enabled));
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /** opens the feedback page (AppConstants.feedbackUrl) */
    public static void openFeedback(Activity activity) {
        activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("url", AppConstants.feedbackUrl)
                .putExtra("title", activity.getString(R.string.my_question)));
    }

    /** the intent that brings the main screen back to the front */
    public static Intent createMainIntent(Context context) {
        Intent intent = new Intent(context, FragmentMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
