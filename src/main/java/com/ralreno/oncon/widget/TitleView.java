package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A screen's title bar: its title, centred, on the background colour the screen sets.
 */
public class TitleView extends TextView {

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setTitle(String title) {
        setText(title);
    }

    public void setBG(int colorRes) {
        setBackgroundColor(getResources().getColor(colorRes));
    }
}
