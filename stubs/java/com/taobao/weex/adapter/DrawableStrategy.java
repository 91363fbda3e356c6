package com.taobao.weex.adapter;

/**
 * Stand-in for the Weex SDK's DrawableStrategy: the size a rich-text picture is drawn at.
 */
public class DrawableStrategy {
    public int width;
    public int height;
}
