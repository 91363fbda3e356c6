package com.taobao.weex.common;

/**
 * Stand-in for the Weex SDK's WXResponse: the status code ("-1" when nothing answered), body and error of a request.
 */
public class WXResponse {
    public String statusCode;
    public byte[] originalData;
    public String errorCode;
    public String errorMsg;
}
