package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Sends and receives the app's broadcasts.
 */
public class BroadcastHelper {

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
}
