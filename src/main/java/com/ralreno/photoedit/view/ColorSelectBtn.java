/*
 * setColor takes a colour resource and paints the dot with it. Whether the ring shows follows the
 * View's own selected state.
 */
package com.ralreno.photoedit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A colour to pick: a dot of the colour, ringed while selected.
 */
public class ColorSelectBtn extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorSelectBtn(Context context) {
        super(context);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(3);
        ring.setColor(Color.WHITE);
    }

    public void setColor(int colorRes) {
        paint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the smaller side: an 80 x 60 view gives r 30, a dot of radius 15 and a ring of
        // radius 22.5.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r * 0.5f, paint);
        if (isSelected()) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r * 0.75f, ring);
        }
    }
}
