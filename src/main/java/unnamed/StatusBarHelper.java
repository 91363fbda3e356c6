/*
 * Sets the status bar's colour on API 21 and later, and on API 23 and later also picks dark or
 * light icons by style; below API 21 the call does nothing.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Tints a screen's status bar.
 */
public class StatusBarHelper {

    /** light status-bar icons (on a dark bar) */
    public static final int STYLE_LIGHT = 0;
    /** dark status-bar icons (on a light bar) */
    public static final int STYLE_DARK = 1;

    public static void setStatusBarColor(Activity activity, int color, int style) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        // The window must draw the system bar backgrounds, or the colour set next does not show.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit changes and other flags are kept: STYLE_DARK sets it
            // for dark icons, and any other style clears it.
            decor.setSystemUiVisibility(style == STYLE_DARK ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
