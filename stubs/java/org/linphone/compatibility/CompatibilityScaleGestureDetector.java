package org.linphone.compatibility;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Stand-in for the linphone-android app's CompatibilityScaleGestureDetector: Android's ScaleGestureDetector that
 * hands each pinch step to its listener.
 */
public class CompatibilityScaleGestureDetector extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private final ScaleGestureDetector detector;
    private CompatibilityScaleGestureListener listener;
    private float scaleFactor = 1f;

    CompatibilityScaleGestureDetector(Context context, CompatibilityScaleGestureListener listener) {
        this.listener = listener;
        detector = new ScaleGestureDetector(context, this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onScale(ScaleGestureDetector d) {
        scaleFactor = d.getScaleFactor();
        return listener != null && listener.onScale(this);
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void destroy() {
        listener = null;
    }
}
