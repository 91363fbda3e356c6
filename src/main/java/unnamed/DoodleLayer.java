package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The text layer of the photo editor: the picture with text items on it. A text is dragged to move it and tapped
 * to edit it; the one last touched is framed until editing finishes.
 */
public class DoodleLayer extends View {

    public interface OnTextClickListener {
        void onClick(TextItem item);
    }

    private final Bitmap bitmap;
    private final List<TextItem> items = new ArrayList<TextItem>();
    private TextItem selected;
    private boolean multiAdd = true;
    private OnTextClickListener listener;
    private float lastX;
    private float lastY;
    private boolean moved;

    public DoodleLayer(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    /** false: a new text replaces the one placed before */
    public void setMultiAdd(boolean multiAdd) {
        this.multiAdd = multiAdd;
    }

    public void setOnListener(OnTextClickListener listener) {
        this.listener = listener;
    }

    public void addTextItem(TextItem item) {
        if (!multiAdd) {
            items.clear();
        }
        items.add(item);
        selected = item;
        invalidate();
    }

    /** drops the selection frame, so the layer draws as it will be saved */
    public void finishEditing() {
        selected = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        for (TextItem item : items) {
            item.draw(canvas, item == selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selected = null;
                for (int i = items.size() - 1; i >= 0 && selected == null; i--) {
                    if (items.get(i).bounds.contains(x, y)) {
                        selected = items.get(i);
                    }
                }
                moved = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    selected.moveBy(x - lastX, y - lastY);
                    moved = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (selected != null && !moved && listener != null) {
                    listener.onClick(selected);
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
