package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralreno.core.util.Log;

/**
 * Writes a bitmap to a file at a JPEG quality (PNG for a ".png" name); a failure is logged and answered false.
 */
public class BitmapFileSaver {

    public static boolean save(Bitmap bitmap, String path, int quality, Context context) {
        try {
            BitmapSaver.write(bitmap, path, quality);
            return true;
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, "save bitmap failed", e);
            return false;
        }
    }
}
