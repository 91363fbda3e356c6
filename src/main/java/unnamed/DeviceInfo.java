package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * The device side of files: the address under which the app's own screens and other apps may read a file of the
 * app (its FileProvider, "<package>.provider"), or the plain file address for a file outside the provider's folders.
 */
public class DeviceInfo {

    public static Uri getUriForFile(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(file);
        }
    }
}
