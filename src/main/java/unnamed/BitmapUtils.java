package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.ralreno.oncon.application.MyApplication;

import java.io.IOException;

/**
 * Decodes a picture file at full size or scaled down to the screen, and writes a bitmap to a file.
 */
public class BitmapUtils {

    /** scaleDown: sampled down while larger than the screen; the bitmap is mutable; null when the file is no picture */
    public static Bitmap decodeBitmap(String path, boolean scaleDown) {
        if (scaleDown) {
            DisplayMetrics dm = MyApplication.getInstance().getResources().getDisplayMetrics();
            return BitmapUtil.decodeSampled(path, dm.widthPixels, dm.heightPixels);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inMutable = true;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** PNG for a ".png" name, JPEG otherwise; the folder is made when missing */
    public static void saveBitmap(String path, Bitmap bitmap) throws IOException {
        BitmapSaver.write(bitmap, path, 100);
    }
}
