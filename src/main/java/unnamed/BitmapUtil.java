package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Decodes picture files small enough to show: to the screen's size, or to fit a given box.
 */
public class BitmapUtil {

    /** sampled down by powers of two while larger than the screen; null when the file is no picture */
    public static Bitmap decodeBitmap(String path, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return decodeSampled(path, dm.widthPixels, dm.heightPixels);
    }

    /** scaled to fit inside width x height, keeping its proportions */
    public static Bitmap decodeScaledBitmap(String path, int width, int height) {
        Bitmap bitmap = decodeSampled(path, width, height);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** the picture as base64 JPEG text */
    public static String encodeBitmap(Bitmap bitmap) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP);
    }

    static Bitmap decodeSampled(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = 1;
        while (opts.outWidth / (opts.inSampleSize * 2) >= maxWidth
                || opts.outHeight / (opts.inSampleSize * 2) >= maxHeight) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inMutable = true;
        return BitmapFactory.decodeFile(path, opts);
    }
}
