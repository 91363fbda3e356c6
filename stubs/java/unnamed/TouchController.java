package unnamed;

/**
 * Stand-in for the Doodle library's DoodleOnTouchGestureListener (renamed): a finger drawn over the view paints a
 * stroke with the current pen; a tap paints a dot and is told to the listener (in the picture's pixels).
 */
public class TouchController {

    public interface Listener {
        void onItemTouched(Doodle doodle, DoodleItem item, boolean touchDown);

        void onPointTouched(Doodle doodle, float x, float y);
    }

    private final DoodleView view;
    private final Listener listener;
    private boolean scaleEnabled = true;
    private DoodleItem stroke;
    private boolean moved;

    public TouchController(DoodleView view, Listener listener) {
        this.view = view;
        this.listener = listener;
    }

    /** whether a selected item may be scaled (the brush's strokes are not selectable) */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    void onDown(float x, float y) {
        stroke = view.newStroke();
        stroke.path.moveTo(view.toPictureX(x), view.toPictureY(y));
        moved = false;
    }

    void onMove(float x, float y) {
        if (stroke != null) {
            stroke.path.lineTo(view.toPictureX(x), view.toPictureY(y));
            moved = true;
            view.invalidate();
        }
    }

    void onUp(float x, float y) {
        if (stroke == null) {
            return;
        }
        float px = view.toPictureX(x);
        float py = view.toPictureY(y);
        stroke.path.lineTo(px + (moved ? 0 : 0.1f), py);
        view.addItem(stroke);
        stroke = null;
        if (!moved && listener != null) {
            listener.onPointTouched(view, px, py);
        }
    }
}
