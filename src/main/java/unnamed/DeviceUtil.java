package unnamed;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;

/**
 * Facts about the device that requests carry, and about its media files.
 */
public class DeviceUtil {

    /** the screen's resolution as width*height in pixels */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /** a sound file's length in whole seconds; 0 when it cannot be read */
    public static int getAudioDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // released already
            }
        }
    }
}
