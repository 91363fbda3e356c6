package org.linphone.compatibility;

import android.content.Context;

/**
 * Stand-in for the linphone-android app's Compatibility: makes the pinch detector.
 */
public class Compatibility {

    public static CompatibilityScaleGestureDetector getScaleGestureDetector(Context context,
            CompatibilityScaleGestureListener listener) {
        return new CompatibilityScaleGestureDetector(context, listener);
    }
}
