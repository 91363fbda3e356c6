/*
 * Pinch steps from a ScaleGestureDetector change zoom, which scales the whole view with setScaleX
 * and setScaleY while the picture inside stays fit-centred. The zoom is kept between 1 and 3.
 */
package com.ralreno.oncon.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that fits the view and can be pinched larger (up to three times) and back.
 */
public class PhotoView extends ImageView {

    private float zoom = 1;
    private final ScaleGestureDetector detector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Each step multiplies the zoom and then clamps it: 2.5 times 1.4 is 3.5, kept at
                // 3; 1.2 times 0.7 is 0.84, kept at 1.
                zoom = Math.max(1, Math.min(3, zoom * d.getScaleFactor()));
                setScaleX(zoom);
                setScaleY(zoom);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning true keeps later events of the gesture coming to this view.
        return true;
    }
}
