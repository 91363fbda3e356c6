package unnamed;

import android.content.Context;
import android.provider.Settings;

/**
 * Telephony helpers.
 */
public class CallDialer {

    /** the device's id (ANDROID_ID), "" when there is none */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
