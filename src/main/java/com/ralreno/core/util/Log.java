/*
 * Wraps android.util.Log so callers can log at debug, info, warn and error level, either under
 * their own tag or under the shared TAG. Many of the names are aliases that forward to logMessage,
 * info, w, error or logException. Messages pass through String.valueOf, so a null message is
 * logged as the text "null" rather than handed on as null.
 */
package com.ralreno.core.util;

/**
 * The app's log: messages and exceptions go to android.util.Log under the caller's tag.
 */
public class Log {

    public static final String TAG = "oncon";

    public static void logMessage(String tag, String msg) {
        // String.valueOf turns a null msg into the four characters "null", so the platform call
        // always gets a non-null string.
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void logException(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, String.valueOf(msg), t);
    }

    public static void debug(String msg) {
        logMessage(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        logMessage(tag, msg);
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        logException(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        logException(tag, msg, t);
    }

    public static void e(Throwable t) {
        // The throwable-only variants use the throwable's own message, which may be null.
        // logException then logs it as the text "null", with the stack trace attached.
        logException(TAG, t.getMessage(), t);
    }

    public static void error(Throwable t) {
        logException(TAG, t.getMessage(), t);
    }

    public static void printStackTrace(Throwable t) {
        logException(TAG, t.getMessage(), t);
    }

    public static void d(String tag, String msg) {
        logMessage(tag, msg);
    }

    public static void d(String msg) {
        logMessage(TAG, msg);
    }

    public static void i(String msg) {
        info(msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void logThrowable(Throwable t) {
        logException(TAG, t.getMessage(), t);
    }

    public static void printException(Throwable t) {
        logException(TAG, t.getMessage(), t);
    }

    public static void e(String msg, Throwable t) {
        logException(TAG, msg, t);
    }

    public static void logException(Throwable t) {
        logException(TAG, t.getMessage(), t);
    }

    /** that the screen is shown, under the caller's tag */
    public static void logActivity(String tag, android.app.Activity activity) {
        // An empty tag falls back to TAG. A null activity is logged as "activity null", because
        // concatenating a null reference yields "null".
        logMessage(tag.length() == 0 ? TAG : tag, "activity " + (activity == null ? null : activity.getClass().getName()));
    }
}
