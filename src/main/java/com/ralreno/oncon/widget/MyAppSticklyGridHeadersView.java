/*
 * A GridView fixed at COLUMNS columns, set in the constructor.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 应用中心的应用表格：COLUMNS 列，分组标题占一整行（标题之后的格子由适配器留空）
 */
public class MyAppSticklyGridHeadersView extends GridView {

    public static final int COLUMNS = 4;

    public MyAppSticklyGridHeadersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(COLUMNS);
    }
}
