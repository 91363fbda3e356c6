package unnamed;

import android.content.Context;

/**
 * The height of the system's navigation bar, in pixels; 0 when the system names none.
 */
public class NavigationBarUtil {

    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
