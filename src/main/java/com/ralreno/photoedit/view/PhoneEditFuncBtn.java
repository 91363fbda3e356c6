/*
 * Lays out a vertical column in code, centred horizontally, with the image view above the text
 * view. setImg and setTxt take resource ids.
 */
package com.ralreno.photoedit.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tool of the photo editor: its icon over its name.
 */
public class PhoneEditFuncBtn extends LinearLayout {

    private final ImageView img;
    private final TextView txt;

    public PhoneEditFuncBtn(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        img = new ImageView(context);
        txt = new TextView(context);
        // The order of the two addView calls is what puts the icon above the name.
        addView(img);
        addView(txt);
    }

    public void setImg(int drawableRes) {
        img.setImageResource(drawableRes);
    }

    public void setTxt(int stringRes) {
        txt.setText(stringRes);
    }
}
