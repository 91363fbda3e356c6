package unnamed;

/**
 * Stand-in for the cjt2325 CameraView library's ErrorListener, under the app's renamed names: the camera could not
 * be opened (onExit), or a recording was refused the microphone (onNoAudioPermission).
 */
public interface CameraErrorListener {

    void onExit();

    void onNoAudioPermission();
}
