package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;

import java.util.HashMap;

/**
 * 统计事件的上报：记入日志
 */
public class EventReporter {

    public static void report(Context context, String eventId, String label, HashMap<String, String> attrs) {
        report(eventId);
    }

    public static void report(String eventId) {
        Log.d(AppConstants.LOG_TAG, "event " + eventId);
    }
}
