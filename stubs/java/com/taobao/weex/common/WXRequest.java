package com.taobao.weex.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Weex SDK's WXRequest: an HTTP request of the engine.
 */
public class WXRequest {
    public String url;
    public String method = "GET";
    public String body;
    public Map<String, String> paramMap = new HashMap<String, String>();
    public int timeoutMs = 15000;
}
