package com.umeng.socialize.bean;

/**
 * Stand-in for UMeng's share SDK platform names (SHARE_MEDIA): the platforms the app names.
 */
public enum SHARE_MEDIA {
    WEIXIN
}
