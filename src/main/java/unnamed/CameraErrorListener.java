package unnamed;

/**
 * What a camera view tells its screen when it cannot go on: the camera failed (the screen exits), or recording
 * sound is not permitted.
 */
public interface CameraErrorListener {

    void onExit();

    void onNoAudioPermission();
}
