package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.widget.lockpattern.LockPatternView;

import java.util.List;

/**
 * The stored gesture-lock pattern (the cells' numbers 0-8 in the order drawn, "" when none is set), set and checked
 * by the pattern grid; the lock asks for the pattern that was loaded last.
 */
public class GestureLockPrefs {

    /** the pattern the lock asks for, null before one was loaded */
    public static String loadedPattern;

    private final SharedPreferences sp;

    public GestureLockPrefs(Context context) {
        sp = context.getSharedPreferences("gesture_lock", Context.MODE_PRIVATE);
    }

    /** the stored pattern, "" when none is set */
    public String getPattern() {
        return sp.getString("lock_pattern", "");
    }

    /** makes the stored pattern the one the lock asks for */
    public String loadLockPattern() {
        loadedPattern = getPattern();
        return loadedPattern;
    }

    /** the cells in drawing order as digits (row * 3 + column), e.g. "0124" */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    public void savePattern(List<LockPatternView.Cell> pattern) {
        sp.edit().putString("lock_pattern", patternToString(pattern)).apply();
    }

    /** 1 when pattern is the stored one, 0 when not */
    public int checkPattern(List<LockPatternView.Cell> pattern) {
        String stored = getPattern();
        return stored.length() > 0 && stored.equals(patternToString(pattern)) ? 1 : 0;
    }
}
