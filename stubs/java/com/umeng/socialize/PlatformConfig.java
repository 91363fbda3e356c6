package com.umeng.socialize;

/**
 * Stand-in for UMeng's share SDK PlatformConfig: keeps the WeChat app id and secret the share platforms are set up
 * with.
 */
public class PlatformConfig {

    public static String weixinAppId;
    public static String weixinAppSecret;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }
}
