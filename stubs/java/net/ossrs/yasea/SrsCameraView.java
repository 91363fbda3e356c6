package net.ossrs.yasea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for yasea's SrsCameraView (the RTMP publisher's camera preview, a device): the surface the preview is
 * drawn on; the stand-in draws no picture.
 */
public class SrsCameraView extends SurfaceView {

    public SrsCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
