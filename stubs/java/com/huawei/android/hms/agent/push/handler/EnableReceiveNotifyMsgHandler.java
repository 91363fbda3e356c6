package com.huawei.android.hms.agent.push.handler;

/**
 * Stand-in for the HMSAgent kit's handler of enableReceiveNotifyMsg (the HMS SDK is served by no registry): the
 * result code, 0 for success.
 */
public interface EnableReceiveNotifyMsgHandler {
    void onResult(int rtnCode);
}
