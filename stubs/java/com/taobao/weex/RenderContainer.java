package com.taobao.weex;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Weex SDK's RenderContainer: the view a page instance renders its root into.
 */
public class RenderContainer extends FrameLayout {

    public RenderContainer(Context context) {
        super(context);
    }
}
