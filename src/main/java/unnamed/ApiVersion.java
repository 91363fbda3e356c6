/*
 * Holds a single process-wide, mutable static API version string.
 */
package unnamed;

/**
 * api 版本号
 */
public class ApiVersion {

    public static String version = "2.0";

    public ApiVersion() {

    }
}
