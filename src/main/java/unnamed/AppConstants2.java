package unnamed;

import android.os.Environment;

/**
 * Version switches of the friend-circle calls: "1.0" sends the call as a form post to the friend-circle server,
 * any other version through the encrypted gateway. imageDir: where scaled copies of pictures are made for upload.
 */
public class AppConstants2 {

    public static String imageDir = Environment.getExternalStorageDirectory() + "/oncon/image/";

    public static String ADD_COMMENT_VERSION = "2.0";

    public static String DELETE_COMMENT_VERSION = "2.0";

    public static String LIKE_FEED_VERSION = "2.0";

    public static String CANCEL_LIKE_VERSION = "2.0";
}
