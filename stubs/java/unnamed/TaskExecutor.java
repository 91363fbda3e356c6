package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Weex SDK's WXSDKManager.postOnUiThread, under the name the app calls it by: runs tasks on the UI
 * thread.
 */
public class TaskExecutor {

    private static final TaskExecutor instance = new TaskExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
