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
 * (common_title_TV_left, made when the layout gives leftValue) and a right one (common_title_TV_right, made for
 * rightValue or by setRightValue / getRightView); layouts that place their own buttons beside it give neither. The
 * buttons' clicks go to the screen when it is a View.OnClickListener. setBG sets its background colour.
 */
public class TitleView extends RelativeLayout {

    private final TextView titleView;

    private TextView rightView;

    private final int textColor;

    private final float textSize;

    /** the bar's back button (common_title_TV_left beside the title), known once the bar's colour is set (setBG) */
    public View leftView;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray text = context.obtainStyledAttributes(attrs,
                new int[] {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text});
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
        textColor = text.getColor(1, 0xFF000000);
        textSize = text.getDimension(0, 0);
        titleView = button(text.getText(2), CENTER_IN_PARENT, View.NO_ID);
        CharSequence left = values.getText(R.styleable.TitleView_leftValue);
        if (!TextUtils.isEmpty(left)) {
            button(left, ALIGN_PARENT_LEFT, R.id.common_title_TV_left);
        }
        CharSequence right = values.getText(R.styleable.TitleView_rightValue);
        if (!TextUtils.isEmpty(right)) {
            rightView = button(right, ALIGN_PARENT_RIGHT, R.id.common_title_TV_right);
        }
        text.recycle();
        values.recycle();
    }

    private TextView button(CharSequence value, int rule, int id) {
        TextView view = new TextView(getContext());
        view.setId(id);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 0, 24, 0);
        view.setTextColor(textColor);
        if (textSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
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
        getRightView().setText(value);
        rightView.setVisibility(VISIBLE);
    }

    public TextView getRightView() {
        if (rightView == null) {
            rightView = button(null, ALIGN_PARENT_RIGHT, R.id.common_title_TV_right);
        }
        return rightView;
    }

    public void setBG(int colorRes) {
        setBackgroundColor(getResources().getColor(colorRes));
        leftView = ((View) getParent()).findViewById(R.id.common_title_TV_left);
    }
}
