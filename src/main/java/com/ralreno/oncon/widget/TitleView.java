package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * A screen's title bar: its title, centred, on the background colour the screen sets.
 */
public class TitleView extends TextView {

    /** the bar's back button (common_title_TV_left beside the title), known once the bar's colour is set (setBG) */
    public View leftView;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setTitle(String title) {
        setText(title);
    }

    public void setBG(int colorRes) {
        setBackgroundColor(getResources().getColor(colorRes));
        leftView = ((View) getParent()).findViewById(R.id.common_title_TV_left);
    }
}
