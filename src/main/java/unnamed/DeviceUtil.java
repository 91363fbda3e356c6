package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Facts about the device that requests carry.
 */
public class DeviceUtil {

    /** the screen's resolution as width*height in pixels */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }
}
