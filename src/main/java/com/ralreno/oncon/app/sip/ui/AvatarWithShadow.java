package com.ralreno.oncon.app.sip.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralreno.oncon.widget.HeadImageView;

/**
 * The caller's head picture (a person's, or a group's made of its members) on a round shadow, as the ringing screen
 * shows it.
 */
public class AvatarWithShadow extends FrameLayout {

    private final HeadImageView head;

    public AvatarWithShadow(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable shadow = new GradientDrawable();
        shadow.setShape(GradientDrawable.OVAL);
        shadow.setColor(0x40000000);
        setBackground(shadow);
        int inset = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(inset, inset, inset, inset);
        head = new HeadImageView(context, null);
        addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public HeadImageView getView() {
        return head;
    }
}
