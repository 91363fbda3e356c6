package com.huawei.android.hms.agent.push.handler;

/**
 * Stand-in for the HMSAgent kit's handler of getToken (the HMS SDK is served by no registry): the request's result
 * code, 0 for success; the token itself comes to the app's PushReceiver.
 */
public interface GetTokenHandler {
    void onResult(int rtnCode);
}
