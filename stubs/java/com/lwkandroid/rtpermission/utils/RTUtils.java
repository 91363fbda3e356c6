package com.lwkandroid.rtpermission.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the RTPermission library's RTUtils (a runtime-permission helper): whether the app holds a permission.
 */
public class RTUtils {

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
