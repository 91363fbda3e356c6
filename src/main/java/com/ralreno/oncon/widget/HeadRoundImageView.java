/*
 * Draws the inherited head picture clipped to a circle centred in the view, with a radius of half
 * the shorter side; touch handling and picture loading come from HeadImageView.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * A person's head picture (HeadImageView) drawn clipped to a circle.
 */
public class HeadRoundImageView extends HeadImageView {

    private final Path circle = new Path();

    public HeadRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        // Rebuilt on every draw so size changes apply. Example: a 100×80 view gives centre (50,
        // 40) and radius 40.
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip from lasting beyond this view's own drawing.
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
