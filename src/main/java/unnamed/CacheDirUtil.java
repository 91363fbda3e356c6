package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralreno.core.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's cache folders: one folder a kind of file (3 videos, 4 downloads, ...) and one for pictures, where
 * taken pictures are saved as JPEG files.
 */
public class CacheDirUtil {

    /** the folder of kind, ending with a separator */
    public static String getDir(Context context, int kind) {
        return dir(context, String.valueOf(kind));
    }

    /** saves bitmap under a new name; its path */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        return saveBitmap(context, "IMG_" + System.currentTimeMillis(), bitmap);
    }

    /** saves bitmap as name (its extension replaced by .jpg); its path, null when it could not be written */
    public static String saveBitmap(Context context, String name, Bitmap bitmap) {
        int dot = name.lastIndexOf('.');
        File file = new File(dir(context, "image"), (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (Exception e) {
            Log.a(e);
            return null;
        }
    }

    private static String dir(Context context, String name) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, "oncon" + File.separator + name);
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
