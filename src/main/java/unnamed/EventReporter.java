package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;

import java.util.Map;

/**
 * Analytics: the events and shown pages the screens report, written to the log (no analytics service here).
 */
public class EventReporter {

    private static final String TAG = "EventReporter";

    public static void onEvent(Context context, String eventId, String label, Map<String, String> values) {
        Log.c(TAG, "event " + eventId + (label == null ? "" : " " + label) + (values == null ? "" : " " + values));
    }

    public static void onPageResume(String pageId) {
        Log.c(TAG, "page " + pageId);
    }
}
