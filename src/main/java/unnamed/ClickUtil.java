/*
 * A click under 500 ms after the previous call counts as repeated; every call restarts the timing.
 */
package unnamed;

/**
 * 防止连续点击：距上一次点击不到 500 毫秒时算作重复点击
 */
public class ClickUtil {

    private static long lastClick;

    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClick < 500;
        lastClick = now;
        return fast;
    }
}
