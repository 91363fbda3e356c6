package unnamed;

/**
 * Stand-in for the Weex SDK's WXEnvironment debug switches, under the name the app imports them by.
 */
public class WeexDebugConfig {

    public static boolean debugLogEnabled;
    public static boolean debuggable;

    public static void setDebugLogEnabled(boolean enabled) {
        debugLogEnabled = enabled;
    }

    public static void setDebuggable(boolean enabled) {
        debuggable = enabled;
    }
}
