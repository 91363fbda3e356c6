package com.taobao.weex.adapter;

/**
 * Stand-in for the Weex SDK's IWXJSExceptionAdapter: hears of the pages' script errors. The stand-in runs no script,
 * so it reports the pages that fail to render.
 */
public interface IWXJSExceptionAdapter {
    void onJSException(String instanceId, String errCode, String msg);
}
