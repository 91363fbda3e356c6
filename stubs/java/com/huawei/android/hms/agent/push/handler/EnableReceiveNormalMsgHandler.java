package com.huawei.android.hms.agent.push.handler;

/**
 * Stand-in for the HMSAgent kit's handler of enableReceiveNormalMsg (the HMS SDK is served by no registry): the
 * result code, 0 for success.
 */
public interface EnableReceiveNormalMsgHandler {
    void onResult(int rtnCode);
}
