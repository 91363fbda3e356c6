package unnamed;

import android.graphics.Bitmap;

/**
 * Stand-in for the cjt2325 CameraView library's JCameraListener, under the app's renamed names: a picture was
 * taken, a video was recorded (its file, first frame and length in ms), or the user left the camera.
 */
public interface CameraCaptureListener {

    void onCapture(Bitmap bitmap);

    void onRecord(String url, Bitmap firstFrame, long time);

    void onExit();
}
