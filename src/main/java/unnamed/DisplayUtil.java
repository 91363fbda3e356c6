package unnamed;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class DisplayUtil {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
