package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.IOException;

/**
 * Decoded pictures of files kept in memory (up to 8 MB); a file that changed since it was decoded is read again.
 */
public class ImageCache {

    private static final ImageCache instance = new ImageCache();

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static ImageCache getInstance() {
        return instance;
    }

    /** the picture of the file; null when the file holds no picture */
    public Bitmap loadBitmap(String path) throws IOException {
        File file = new File(path);
        if (!file.canRead()) {
            throw new IOException("cannot read " + path);
        }
        String key = path + "@" + file.lastModified() + "/" + file.length();
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }
}
