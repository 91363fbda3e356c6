package unnamed;

import android.os.Build;

/**
 * The device's model, brand and maker, as the pages ask for them.
 */
public class BuildInfo {
    public static final String MODEL = Build.MODEL;
    public static final String BRAND = Build.BRAND;
    public static final String MANUFACTURER = Build.MANUFACTURER;
}
