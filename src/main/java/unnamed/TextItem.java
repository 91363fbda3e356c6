/*
 * Holds one text with its paint, position and measured bounds. refresh recomputes the bounds from
 * the measured width and font metrics and asks the layer to redraw; moveBy shifts the position and
 * refreshes. setColor and setText do not refresh, so after them callers call refresh so the frame
 * and the redraw match. draw paints the text and, when selected, a white frame on the bounds.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One text placed on a DoodleLayer: its words, colour and place; the frame round it shows while it is selected.
 */
public class TextItem {

    private final DoodleLayer layer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private String text;
    /**
     * Left edge and baseline of the text, not its top-left corner.
     */
    float x;
    float y;
    /**
     * Kept in step with text, position and size only by refresh; the selection frame is drawn from
     * it.
     */
    final RectF bounds = new RectF();

    TextItem(DoodleLayer layer, String text, float x, float y, float padding, float textSize) {
        this.layer = layer;
        this.text = text;
        this.x = x;
        this.y = y;
        this.padding = padding;
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2);
        // Measured in the constructor so the bounds are valid before the first draw; text must not
        // be null, since measureText throws on null.
        refresh();
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setText(String text) {
        this.text = text;
    }

    /** measures again after a change and redraws the layer */
    public void refresh() {
        float width = paint.measureText(text);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so y + ascent lies above the baseline. With x 100, y 200, width 80,
        // ascent -30, descent 8 and padding 10 the bounds are (90, 160, 190, 218).
        bounds.set(x - padding, y + fm.ascent - padding, x + width + padding, y + fm.descent + padding);
        // Without a layer the bounds are still measured, only the redraw is skipped.
        if (layer != null) {
            layer.invalidate();
        }
    }

    void moveBy(float dx, float dy) {
        x += dx;
        y += dy;
        refresh();
    }

    void draw(Canvas canvas, boolean selected) {
        canvas.drawText(text, x, y, paint);
        if (selected) {
            canvas.drawRect(bounds, framePaint);
        }
    }
}
