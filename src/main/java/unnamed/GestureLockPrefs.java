package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.lockpattern.LockPatternView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * The logged-in user's gesture-lock pattern, kept (as a SHA-1 hash of its cells) in the app's preferences.
 */
public class GestureLockPrefs {

    private final SharedPreferences sp;

    public GestureLockPrefs(Context context) {
        sp = context.getSharedPreferences("gesture_lock", Context.MODE_PRIVATE);
    }

    private static String key() {
        return "pattern_" + AccountData.getInstance().getUsername();
    }

    /** the stored pattern's hash, "" when none is set */
    public String getPattern() {
        return sp.getString(key(), "");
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
        sp.edit().putString(key(), hash(pattern)).apply();
    }

    /** 1 when pattern is the stored one, 0 when not */
    public int checkPattern(List<LockPatternView.Cell> pattern) {
        String stored = getPattern();
        return stored.length() > 0 && stored.equals(hash(pattern)) ? 1 : 0;
    }

    private static String hash(List<LockPatternView.Cell> pattern) {
        try {
            byte[] sha = MessageDigest.getInstance("SHA-1")
                    .digest(patternToString(pattern).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : sha) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
