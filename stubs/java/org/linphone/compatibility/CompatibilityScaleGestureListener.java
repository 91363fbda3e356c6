package org.linphone.compatibility;

/**
 * Stand-in for the linphone-android app's CompatibilityScaleGestureListener: hears pinches.
 */
public interface CompatibilityScaleGestureListener {
    boolean onScale(CompatibilityScaleGestureDetector detector);
}
