package unnamed;

/**
 * The share popup (the UMeng share menu) of the screen on top; clean lets it go when that screen ends.
 */
public class DataCleaner {

    private static DataCleaner instance;

    public static void clean() {
        instance = null;
    }
}
