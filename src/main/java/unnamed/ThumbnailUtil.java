package unnamed;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * Thumbnails of pictures and videos in MediaStore's sizes (MINI_KIND 512 px, MICRO_KIND 96 px).
 */
public class ThumbnailUtil {

    private static int size(int kind) {
        return kind == MediaStore.Images.Thumbnails.MICRO_KIND ? 96 : 512;
    }

    /** the video's first frame, null when it cannot be read */
    public static Bitmap createVideoThumbnail(String path, int kind) {
        return ThumbnailUtils.createVideoThumbnail(path, kind);
    }

    /** keepRatio: fitted into the box, else cropped to a square; null when the file is no picture */
    public static Bitmap createImageThumbnail(String path, int kind, boolean keepRatio) {
        int size = size(kind);
        if (keepRatio) {
            return BitmapUtil.decodeScaledBitmap(path, size, size);
        }
        Bitmap bitmap = BitmapUtil.decodeSampled(path, size, size);
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
