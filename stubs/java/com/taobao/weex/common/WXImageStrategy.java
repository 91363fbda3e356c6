package com.taobao.weex.common;

/**
 * Stand-in for the Weex SDK's WXImageStrategy: how an image component wants its picture loaded.
 */
public class WXImageStrategy {
}
