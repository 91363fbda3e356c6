package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The side index of a list: its index keys (letters) top to bottom; touching one tells the listener its key and
 * position. The navigation bar's height is kept free at the bottom.
 */
public class SideIndexBar extends View {

    /** hears the key touched */
    public interface IndexChangeListener {
        void onIndexChanged(String key, int section);
    }

    private String[] keys = new String[0];

    private int navigationBarHeight;

    private IndexChangeListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(0xFF666666);
    }

    public void setNavigationBarHeight(int height) {
        navigationBarHeight = height;
    }

    public void setIndexChangeListener(IndexChangeListener listener) {
        this.listener = listener;
    }

    public void setIndexKeys(String[] keys) {
        this.keys = keys;
        invalidate();
    }

    private float keyHeight() {
        return keys.length == 0 ? 0 : (float) (getHeight() - navigationBarHeight) / keys.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = keyHeight();
        for (int i = 0; i < keys.length; i++) {
            canvas.drawText(keys[i], getWidth() / 2f, h * i + h / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float h = keyHeight();
        if (h <= 0) {
            return false;
        }
        int section = Math.min(keys.length - 1, Math.max(0, (int) (event.getY() / h)));
        if (listener != null && event.getAction() != MotionEvent.ACTION_UP) {
            listener.onIndexChanged(keys[section], section);
        }
        return true;
    }
}
