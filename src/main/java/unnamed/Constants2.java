package unnamed;

/**
 * Switches of the personal-info screen: the recent-contacts row and the face (real-name) verification row.
 */
public class Constants2 {

    public static boolean showRecent = true;
    public static boolean faceFeature = true;
}
