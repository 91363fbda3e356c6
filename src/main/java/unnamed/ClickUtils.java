package unnamed;

import android.os.SystemClock;

/**
 * Tells a tap that follows the last one too closely (a double tap on a button that opens something).
 */
public class ClickUtils {

    private static final long MIN_INTERVAL = 500;

    private static long lastClick;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClick != 0 && now - lastClick < MIN_INTERVAL;
        lastClick = now;
        return fast;
    }
}
