package com.ralreno.onloc;

import unnamed.LocationManager2;

/**
 * The app's location service as the pages ask about it: started while the app follows the device's location.
 */
public class OnLocUtils {

    public static boolean isLocStarted() {
        return LocationManager2.getInstance().isLocating();
    }
}
