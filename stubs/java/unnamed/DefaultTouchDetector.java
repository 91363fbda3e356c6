package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Stand-in for the Doodle library's DoodleTouchDetector (renamed): hands a doodle view's single-finger touches to
 * its TouchController.
 */
public class DefaultTouchDetector {

    private final TouchController controller;

    public DefaultTouchDetector(Context context, TouchController controller) {
        this.controller = controller;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                controller.onDown(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                controller.onMove(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                controller.onUp(event.getX(), event.getY());
                return true;
            // Any other action returns false here; the Doodle library's detector also handles
            // pinch zoom.
            default:
                return false;
        }
    }
}
