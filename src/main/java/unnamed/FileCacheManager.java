package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;

import java.io.File;

/**
 * The app's cached files (pictures taken or picked for a server call): removes one once it is used.
 */
public class FileCacheManager {

    private static FileCacheManager instance;

    public static synchronized FileCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileCacheManager();
        }
        return instance;
    }

    public void delete(File file) {
        if (file.exists() && !file.delete()) {
            Log.debug("cannot delete " + file);
        }
    }
}
