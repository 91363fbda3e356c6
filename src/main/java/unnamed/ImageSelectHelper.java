package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Reads the picture an album screen answered with (the result's data: a file or a media-store address) as a file
 * path.
 */
public class ImageSelectHelper {

    private final Context context;

    private ImageSelectHelper(Context context) {
        this.context = context;
    }

    public static ImageSelectHelper get(Context context) {
        return new ImageSelectHelper(context);
    }

    /** the picked picture's path, null when the result holds none */
    public String getPath(android.content.Intent result) {
        Uri uri = result.getData();
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null,
                null);
        try {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } finally {
            BroadcastHelper.closeCursor(c);
        }
    }
}
