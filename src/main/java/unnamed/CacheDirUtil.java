package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

/**
 * The app's media cache on external storage: <storage>/<package>/oncon/Image, Thumbnail and Video. A recorded
 * video "x.mp4" keeps its first frame as Thumbnail/x.jpg.
 */
public class CacheDirUtil {

    public static final int IMAGE = 1;
    public static final int THUMBNAIL = 2;
    public static final int VIDEO = 3;

    private static final String[] DIRS = {"", "Image", "Thumbnail", "Video"};

    /** the folder of one kind (IMAGE, THUMBNAIL, VIDEO), made when missing */
    public static String getVideoCachePath(Context context, int kind) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + context.getPackageName() + "/oncon",
                DIRS[kind]);
        dir.mkdirs();
        return dir.getPath();
    }

    /** a captured picture as Image/IMG_<millis>.jpg; null when it could not be written */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        return save(context, new File(getVideoCachePath(context, IMAGE), "IMG_" + System.currentTimeMillis() + ".jpg"),
                bitmap);
    }

    /** a video's first frame under the video's name: Thumbnail/<name without extension>.jpg */
    public static String saveThumbnail(Context context, String name, Bitmap bitmap) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        return save(context, new File(getVideoCachePath(context, THUMBNAIL), base + ".jpg"), bitmap);
    }

    private static String save(Context context, File file, Bitmap bitmap) {
        return BitmapFileSaver.save(bitmap, file.getPath(), 90, context) ? file.getPath() : null;
    }
}
