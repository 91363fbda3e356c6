/*
 * The crop window is kept in the bitmap's pixels, independent of the view's size. Each draw
 * computes the fitting scale and the picture's offset and stores them in scale, left and top.
 * onTouchEvent uses those values to map touches back to bitmap pixels, so touches rely on a draw
 * having happened. A down event picks what is dragged, moves apply deltas through drag, and any
 * other action ends the drag. getCroppedImage cuts the window out of the bitmap.
 */
package com.ralreno.photoedit.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A picture with a crop window over it: a corner is dragged to resize the window, its inside to move it. The
 * window starts 10% in from each edge. Guidelines (thirds): 0 never, 1 while touched, 2 always.
 */
public class CropImageView extends View {

    /**
     * Beside these two, dragging holds a corner index: 0 top-left, 1 top-right, 2 bottom-left, 3
     * bottom-right, the same order as the corner arrays.
     */
    private static final int NONE = -1;
    private static final int MOVE = 4;

    private Bitmap bitmap;
    private Bitmap cornerBitmap;
    private int guidelines = 1;
    private boolean fixedAspectRatio;
    /** the crop window in the picture's pixels */
    private final RectF crop = new RectF();
    private final Paint border = new Paint();
    private final Paint shade = new Paint();
    /**
     * Fit factor and offset of the picture in the view, written by onDraw; before the first draw
     * they are 1, 0 and 0.
     */
    private float scale = 1;
    private float left;
    private float top;
    private int dragging = NONE;
    /**
     * Last touch in bitmap pixels, used to turn move events into deltas.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.WHITE);
        border.setStrokeWidth(2);
        shade.setColor(0x99000000);
    }

    public void setCropOverlayCornerBitmap(Bitmap corner) {
        cornerBitmap = corner;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            // Example: a 1000 x 800 picture starts with the window at (100, 80) to (900, 720).
            crop.set(bitmap.getWidth() * 0.1f, bitmap.getHeight() * 0.1f,
                    bitmap.getWidth() * 0.9f, bitmap.getHeight() * 0.9f);
            if (fixedAspectRatio) {
                square();
            }
        }
        invalidate();
    }

    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** true: the window stays square */
    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        if (fixed && bitmap != null) {
            square();
        }
        invalidate();
    }

    public Bitmap getCroppedImage() {
        int x = Math.round(crop.left);
        int y = Math.round(crop.top);
        // Needs a picture to be set. Rounding can push the window a pixel past the picture, so the
        // size is cut to what remains after x and y.
        return Bitmap.createBitmap(bitmap, x, y, Math.min(Math.round(crop.width()), bitmap.getWidth() - x),
                Math.min(Math.round(crop.height()), bitmap.getHeight() - y));
    }

    private void square() {
        // Keeps the centre and shrinks the longer side: an 800 x 640 window becomes a 640 x 640
        // square with the same centre.
        float side = Math.min(crop.width(), crop.height());
        crop.set(crop.centerX() - side / 2, crop.centerY() - side / 2, crop.centerX() + side / 2,
                crop.centerY() + side / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // Example: view 1080 x 1920 with a 2000 x 1000 picture gives scale 0.54, a 1080 x 540
        // picture, left 0 and top 690.
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        left = (getWidth() - bitmap.getWidth() * scale) / 2;
        top = (getHeight() - bitmap.getHeight() * scale) / 2;
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
        RectF w = new RectF(left + crop.left * scale, top + crop.top * scale, left + crop.right * scale,
                top + crop.bottom * scale);
        // Four shaded strips cover the picture around the window: above and below across the full
        // picture width, and left and right between them.
        canvas.drawRect(left, top, getWidth() - left, w.top, shade);
        canvas.drawRect(left, w.bottom, getWidth() - left, getHeight() - top, shade);
        canvas.drawRect(left, w.top, w.left, w.bottom, shade);
        canvas.drawRect(w.right, w.top, getWidth() - left, w.bottom, shade);
        canvas.drawRect(w, border);
        // Mode 1 shows the thirds only while a corner or the window is being dragged.
        if (guidelines == 2 || (guidelines == 1 && dragging != NONE)) {
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(w.left + w.width() * i / 3, w.top, w.left + w.width() * i / 3, w.bottom, border);
                canvas.drawLine(w.left, w.top + w.height() * i / 3, w.right, w.top + w.height() * i / 3, border);
            }
        }
        float[][] corners = {{w.left, w.top}, {w.right, w.top}, {w.left, w.bottom}, {w.right, w.bottom}};
        for (float[] c : corners) {
            if (cornerBitmap != null) {
                canvas.drawBitmap(cornerBitmap, c[0] - cornerBitmap.getWidth() / 2f,
                        c[1] - cornerBitmap.getHeight() / 2f, null);
            } else {
                canvas.drawCircle(c[0], c[1], 8, border);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // the touch in the picture's pixels
        float x = (event.getX() - left) / scale;
        float y = (event.getY() - top) / scale;
        // 24 dp on screen converted to picture pixels, so the grab area keeps its screen size at
        // any scale; drag also uses it as the smallest window side.
        float reach = 24 * getResources().getDisplayMetrics().density / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = NONE;
                float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.left, crop.bottom},
                        {crop.right, crop.bottom}};
                // Corners are checked in order and the first within reach wins, so on a tiny
                // window the top-left corner is preferred.
                for (int i = 0; i < 4 && dragging == NONE; i++) {
                    if (Math.abs(x - corners[i][0]) < reach && Math.abs(y - corners[i][1]) < reach) {
                        dragging = i;
                    }
                }
                // A down event outside the corners and the window leaves NONE, and the moves that
                // follow change nothing.
                if (dragging == NONE && crop.contains(x, y)) {
                    dragging = MOVE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is measured from the previous event, whose point is stored below on
                // every event, down included.
                drag(x, y, x - lastX, y - lastY, reach);
                break;
            default:
                // Up, cancel and any other action end the drag, which also hides guidelines in
                // mode 1.
                dragging = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private void drag(float x, float y, float dx, float dy, float min) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (dragging == MOVE) {
            // A moved window is kept inside the picture: with left at 50, a dx of -80 becomes -50.
            dx = Math.max(-crop.left, Math.min(w - crop.right, dx));
            dy = Math.max(-crop.top, Math.min(h - crop.bottom, dy));
            crop.offset(dx, dy);
            return;
        }
        RectF before = new RectF(crop);
        // A dragged corner cannot leave the picture.
        x = Math.max(0, Math.min(w, x));
        y = Math.max(0, Math.min(h, y));
        if (dragging == 0 || dragging == 2) {
            // Left corners move the left edge and right corners the right edge, always keeping at
            // least min between them.
            crop.left = Math.min(x, crop.right - min);
        } else if (dragging == 1 || dragging == 3) {
            crop.right = Math.max(x, crop.left + min);
        }
        if (dragging == 0 || dragging == 1) {
            // With a fixed ratio, the top or bottom follows the new width to keep the window
            // square, and the finger's y is ignored.
            crop.top = fixedAspectRatio ? crop.bottom - crop.width() : Math.min(y, crop.bottom - min);
        } else if (dragging == 2 || dragging == 3) {
            crop.bottom = fixedAspectRatio ? crop.top + crop.width() : Math.max(y, crop.top + min);
        }
        // If the square would pass the picture's top or bottom, the whole step is undone and the
        // window stays as it was.
        if (crop.top < 0 || crop.bottom > h) {
            crop.set(before);
        }
    }
}
