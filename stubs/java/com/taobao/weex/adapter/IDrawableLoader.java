package com.taobao.weex.adapter;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Weex SDK's IDrawableLoader: loads the picture at url for a rich-text span and hands it to the
 * span's target.
 */
public interface IDrawableLoader {

    void setDrawable(String url, DrawableTarget drawableTarget, DrawableStrategy drawableStrategy);

    interface DrawableTarget {
        void setDrawable(Drawable drawable, boolean resetBounds);
    }
}
