package unnamed;

import android.graphics.Bitmap;

/**
 * What a camera view hands its screen: a taken picture, a recorded video (its file, first frame and length in ms),
 * or the user leaving without either.
 */
public interface CameraCaptureListener {

    void onCapture(Bitmap bitmap);

    void onRecord(String url, Bitmap firstFrame, long duration);

    void onExit();
}
