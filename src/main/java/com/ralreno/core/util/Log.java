package com.ralreno.core.util;

/**
 * The app's log: messages and exceptions go to android.util.Log under the caller's tag.
 */
public class Log {

    public static final String TAG = "oncon";

    public static void logMessage(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void logException(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, String.valueOf(msg), t);
    }

    public static void error(Throwable t) {
        logException(TAG, t.getMessage(), t);
    }
}
