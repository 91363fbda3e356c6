/*
 * The key slot height comes from the view's height less the navigation bar height, divided evenly
 * among the keys. onDraw and onTouchEvent both use that same slot height, so a key is hit where it
 * is drawn. A touch turns its y into a slot index and reports only when that index differs from
 * the last one reported. Lifting or cancelling forgets the last key and hides the overlay. The
 * overlay and the listener are both optional and are checked for null before use.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter bar beside a sorted list: draws the index keys top to bottom (above the navigation bar); touching or
 * sliding over a key shows it in the overlay and tells the listener the key and its position.
 */
public class SideIndexBar extends View {

    public interface IndexChangeListener {
        void onIndexChanged(String key, int section);
    }

    private final List<String> keys = new ArrayList<String>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int navigationBarHeight;

    private TextView overlay;

    private IndexChangeListener listener;

    /**
     * Index of the key last reported during the current touch, -1 between touches, so touching the
     * same key again in a new touch reports it again.
     */
    private int current = -1;

    public SideIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setNavigationBarHeight(int height) {
        navigationBarHeight = height;
    }

    public SideIndexBar setOverlayView(TextView overlay) {
        this.overlay = overlay;
        return this;
    }

    public SideIndexBar setIndexChangeListener(IndexChangeListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The keys are copied into the bar's own list, so later changes to the caller's list do not
     * reach it until this is called again.
     */
    public void setIndexKeys(List<String> indexKeys) {
        keys.clear();
        keys.addAll(indexKeys);
        invalidate();
    }

    private float keyHeight() {
        // Example: height 500, navigation bar 20, 24 keys gives 20 px per key; with no keys the
        // result is 0, which avoids dividing by zero, and the max keeps a too-large bar height
        // from giving a negative slot.
        return keys.isEmpty() ? 0 : (float) Math.max(getHeight() - navigationBarHeight, 0) / keys.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = keyHeight();
        for (int i = 0; i < keys.size(); i++) {
            // The slot's centre plus a third of the text size is used as the baseline, which
            // places the letters about the middle of each slot.
            canvas.drawText(keys.get(i), getWidth() / 2f, h * i + h / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float h = keyHeight();
        // With no keys or no height left, the touch is declined so it can go to other views.
        if (h == 0) {
            return false;
        }
        // Example with 24 keys of 20 px: y 47 gives slot 2, y -5 gives 0, and y 510 gives 25,
        // clamped to the last slot, 23, so sliding past either end keeps the end key.
        int index = Math.min(Math.max((int) (event.getY() / h), 0), keys.size() - 1);
        // Ending the touch reports nothing, even when the finger moved onto a new key in the same
        // event.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            current = -1;
            if (overlay != null) {
                overlay.setVisibility(GONE);
            }
        } else if (index != current) {
            current = index;
            if (overlay != null) {
                overlay.setText(keys.get(index));
                overlay.setVisibility(VISIBLE);
            }
            if (listener != null) {
                listener.onIndexChanged(keys.get(index), index);
            }
        }
        return true;
    }
}
