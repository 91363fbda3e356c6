/*
 * A horizontal title bar that inflates custom_web_title into itself. It has setters for the left
 * icon, the right icon and the centred title, and attaches no click handlers.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 页面标题栏：左侧图标（返回）与文字、居中的标题、右侧图标按钮；各部分的点击由页面自己设置
 */
public class CustomWebTitleView extends LinearLayout {

    public CustomWebTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.custom_web_title, this, true);
    }

    /** 左侧显示该图标 */
    public void setLeftViewOfLeftLL(int drawableId) {
        ((ImageView) findViewById(R.id.yxTitle_Left_LL_IV)).setImageResource(drawableId);
        // Setting a left icon also makes it visible, so no separate visibility call is needed.
        setLeftViewImgOfLeftLLVisible(true);
    }

    public void setLeftViewImgOfLeftLLVisible(boolean visible) {
        // GONE removes the left icon from the layout.
        findViewById(R.id.yxTitle_Left_LL_IV).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Changes only the image. Its visibility is controlled on the enclosing
     * yxTitle_Right_LL_RLRight view.
     */
    public void setRightViewOfRightLL(int drawableId) {
        ((ImageView) findViewById(R.id.yxTitle_Right_LL_IV)).setImageResource(drawableId);
    }

    public void setRightViewOfRightLLVisible(boolean visible) {
        // INVISIBLE hides the right part but keeps its space in the layout.
        findViewById(R.id.yxTitle_Right_LL_RLRight).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setYxTitleCenterTxt(String title) {
        ((TextView) findViewById(R.id.yxTitle_Center_TV)).setText(title);
    }
}
