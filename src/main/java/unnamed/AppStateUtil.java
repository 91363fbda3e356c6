package unnamed;

/**
 * A mark of the app's state that a page's request for the user's info sets.
 */
public class AppStateUtil {

    public static volatile boolean flag;

    public static void setFlag(boolean value) {
        flag = value;
    }
}
