package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * A screen's title bar: its title centred (the layout's android:text, textColor, textSize), a left button
 * (common_title_TV_left, shown with the leftValue attribute) and a right one (common_title_TV_right, rightValue
 * or setRightValue). The buttons' clicks go to the screen when it is a View.OnClickListener.
 */
public class TitleView extends RelativeLayout {

    private final TextView titleView;

    private final TextView rightView;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray text = context.obtainStyledAttributes(attrs,
                new int[] {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text});
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
        titleView = button(text, text.getText(2), CENTER_IN_PARENT, View.NO_ID);
        button(text, values.getText(R.styleable.TitleView_leftValue), ALIGN_PARENT_LEFT, R.id.common_title_TV_left);
        rightView = button(text, values.getText(R.styleable.TitleView_rightValue), ALIGN_PARENT_RIGHT,
                R.id.common_title_TV_right);
        text.recycle();
        values.recycle();
    }

    private TextView button(TypedArray style, CharSequence value, int rule, int id) {
        TextView view = new TextView(getContext());
        view.setId(id);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 0, 24, 0);
        view.setTextColor(style.getColor(1, 0xFF000000));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getDimension(0, view.getTextSize()));
        view.setText(value);
        if (id != View.NO_ID) {
            view.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
            if (getContext() instanceof OnClickListener) {
                view.setOnClickListener((OnClickListener) getContext());
            }
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        addView(view, params);
        return view;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRightValue(String value) {
        rightView.setText(value);
        rightView.setVisibility(VISIBLE);
    }

    public TextView getRightView() {
        return rightView;
    }
}
