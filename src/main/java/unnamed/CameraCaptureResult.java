package unnamed;

import java.util.Set;

/**
 * The files the camera screen captured last, for the screen that started it to read (and clear).
 */
public class CameraCaptureResult {

    public static Set<String> paths;
}
