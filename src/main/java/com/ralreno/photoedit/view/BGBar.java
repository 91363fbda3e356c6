package com.ralreno.photoedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The photo editor's bar of backgrounds; tells its listener the chosen background (kind, picture).
 */
public class BGBar extends LinearLayout {

    public OnBackgroundSelectListener backgroundListener;

    public BGBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnBackgroundSelectListener {
        void onBackgroundSelected(int typeIndex, String backgroundImagePath);
    }
}
