package unnamed;

import android.graphics.Bitmap;

/**
 * Stand-in for the Doodle library's IDoodleListener (renamed): the view is ready to draw on (its size is known),
 * and a saved picture (with a callback to run once it is used).
 */
public interface DoodleViewListener {

    void onSaved(Doodle doodle, Bitmap bitmap, Runnable callback);

    void onReady(Doodle doodle);
}
