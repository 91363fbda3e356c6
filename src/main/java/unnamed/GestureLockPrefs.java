package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored gesture-lock pattern (the cells' numbers 0-8 in the order drawn, "" when none is set); the lock asks
 * for the pattern that was loaded last.
 */
public class GestureLockPrefs {

    /** the pattern the lock asks for, null before one was loaded */
    public static String loadedPattern;

    private final SharedPreferences sp;

    public GestureLockPrefs(Context context) {
        sp = context.getSharedPreferences("gesture_lock", Context.MODE_PRIVATE);
    }

    public String getLockPattern() {
        return sp.getString("lock_pattern", "");
    }

    /** makes the stored pattern the one the lock asks for */
    public String loadLockPattern() {
        loadedPattern = getLockPattern();
        return loadedPattern;
    }
}
