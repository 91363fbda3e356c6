package com.taobao.weex.adapter;

import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

/**
 * Stand-in for the Weex SDK's IWXHttpAdapter: fetches a page's bundle (and the pages' own requests) and answers the
 * listener.
 */
public interface IWXHttpAdapter {

    void sendRequest(WXRequest request, OnHttpListener listener);

    interface OnHttpListener {
        void onHttpFinish(WXResponse response);
    }
}
