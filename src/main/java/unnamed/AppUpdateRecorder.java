/*
 * Keeps one SharedPreferences-backed store per process, mapping each app id to a time in
 * milliseconds.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.data.PersonAppData;

/**
 * 记录每个应用最近一次开始更新的时间（毫秒），按应用编号保存
 */
public class AppUpdateRecorder {

    private static AppUpdateRecorder instance;

    private final SharedPreferences sp;

    private AppUpdateRecorder(Context context) {
        sp = context.getSharedPreferences("app_update_record", Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context creates the store; later contexts are ignored.
     */
    public static synchronized AppUpdateRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new AppUpdateRecorder(context);
        }
        return instance;
    }

    public void record(PersonAppData app, long timeMillis) {
        // Overwrites the app's earlier time; apply writes to disk asynchronously.
        sp.edit().putLong(app.app_id, timeMillis).apply();
    }
}
