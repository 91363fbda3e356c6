package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap to a file: PNG for a ".png" name, JPEG otherwise; the folder is made when missing.
 */
public class BitmapSaver {

    /** recycle: the bitmap is recycled once written */
    public static void save(Context context, String path, boolean recycle, Bitmap bitmap) throws IOException {
        write(bitmap, path, 100);
        if (recycle) {
            bitmap.recycle();
        }
    }

    static void write(Bitmap bitmap, String path, int quality) throws IOException {
        if (bitmap == null) {
            throw new IOException("no bitmap for " + path);
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("could not encode " + path);
            }
        } finally {
            out.close();
        }
    }
}
