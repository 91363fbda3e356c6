package com.taobao.weex.dom;

/**
 * Stand-in for the Weex SDK's WXImageQuality: the quality an image component asks for.
 */
public enum WXImageQuality {
}
