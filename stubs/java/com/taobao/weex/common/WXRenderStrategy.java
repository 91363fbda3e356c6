package com.taobao.weex.common;

/**
 * Stand-in for the Weex SDK's render strategy (com.taobao.weex.common.WXRenderStrategy): how a page's view tree is
 * handed over. The stand-in renders no JavaScript, so it hands over the page's root view at once.
 */
public enum WXRenderStrategy {
    APPEND_ASYNC
}
