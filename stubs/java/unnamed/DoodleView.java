/*
 * Fits the picture into the view with one scale and centring offsets, set in onSizeChanged, which
 * also calls the listener's onReady once. Strokes from newStroke, added by addItem, are drawn over
 * the picture by onDraw and into a copy by save.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Doodle library's DoodleView (renamed), a small working replacement: shows the picture fitted to
 * the view, paints strokes with the pen's colour and size, undoes the last one, and saves the picture with its
 * strokes. The library's zooming (smallest and largest zoom, the magnifier) is not replicated: the picture stays
 * fitted.
 */
public class DoodleView extends View implements Doodle {

    private final Bitmap bitmap;
    private final DoodleViewListener listener;
    private final List<DoodleItem> items = new ArrayList<DoodleItem>();
    private DefaultTouchDetector touchDetector;
    private PenColor color = new PenColor(0xffff0000);
    private float size = 12;
    private float scale = 1;
    private float left;
    private float top;
    private boolean ready;
    private boolean drawableOutside;
    private float zoomerScale;
    private float minScale;
    private float maxScale;

    public DoodleView(Context context, Bitmap bitmap, DoodleViewListener listener) {
        super(context);
        this.bitmap = bitmap;
        this.listener = listener;
    }

    public void setDefaultTouchDetector(DefaultTouchDetector detector) {
        touchDetector = detector;
    }

    /** takes back the last stroke */
    public void undo() {
        if (!items.isEmpty()) {
            items.remove(items.size() - 1);
            invalidate();
        }
    }

    @Override
    public float getUnitSize() {
        return getResources().getDisplayMetrics().density / scale;
    }

    @Override
    public float getSize() {
        return size;
    }

    @Override
    public void setSize(float size) {
        this.size = size;
    }

    @Override
    public void setPen(PenType pen) {
    }

    @Override
    public void setShape(ShapeType shape) {
    }

    @Override
    public void setColor(PenColor color) {
        this.color = color;
    }

    @Override
    public void setZoomerScale(float scale) {
        zoomerScale = scale;
    }

    @Override
    public void setIsDrawableOutside(boolean drawableOutside) {
        this.drawableOutside = drawableOutside;
    }

    @Override
    public void setDoodleMinScale(float scale) {
        minScale = scale;
    }

    @Override
    public void setDoodleMaxScale(float scale) {
        maxScale = scale;
    }

    /** the picture with the strokes, to the listener's onSaved */
    @Override
    public void save() {
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        for (DoodleItem item : items) {
            item.draw(canvas);
        }
        listener.onSaved(this, out, new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    DoodleItem newStroke() {
        return new DoodleItem(color, size);
    }

    void addItem(DoodleItem item) {
        items.add(item);
        invalidate();
    }

    float toPictureX(float x) {
        float px = (x - left) / scale;
        return drawableOutside ? px : Math.max(0, Math.min(bitmap.getWidth(), px));
    }

    float toPictureY(float y) {
        float py = (y - top) / scale;
        return drawableOutside ? py : Math.max(0, Math.min(bitmap.getHeight(), py));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        left = (w - bitmap.getWidth() * scale) / 2;
        top = (h - bitmap.getHeight() * scale) / 2;
        if (!ready && w > 0 && h > 0) {
            ready = true;
            listener.onReady(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        for (DoodleItem item : items) {
            item.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchDetector != null ? touchDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }
}
