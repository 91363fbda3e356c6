package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * The app's cache folders: one folder a kind of file (IMAGE, THUMBNAIL, VIDEO, 4 downloads, ...). Taken pictures
 * are saved in Image; a recorded video "x.mp4" in Video keeps its first frame as Thumbnail/x.jpg.
 */
public class CacheDirUtil {

    public static final int IMAGE = 1;
    public static final int THUMBNAIL = 2;

    private static final String[] NAMES = {"", "Image", "Thumbnail", "Video"};

    /** the folder of kind, made when missing, ending with a separator */
    public static String getDir(Context context, int kind) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, "oncon" + File.separator
                + (kind > 0 && kind < NAMES.length ? NAMES[kind] : String.valueOf(kind)));
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /** a taken picture as Image/IMG_<millis>.jpg; its path, null when it could not be written */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        return save(context, new File(getDir(context, IMAGE), "IMG_" + System.currentTimeMillis() + ".jpg"), bitmap);
    }

    /** a video's first frame under the video's name: Thumbnail/<name without extension>.jpg; null when not written */
    public static String saveBitmap(Context context, String name, Bitmap bitmap) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        return save(context, new File(getDir(context, THUMBNAIL), base + ".jpg"), bitmap);
    }

    private static String save(Context context, File file, Bitmap bitmap) {
        return BitmapFileSaver.save(bitmap, file.getPath(), 90, context) ? file.getPath() : null;
    }
}
