package com.tencent.smtt.sdk;

/**
 * Stand-in for Tencent X5's (TBS) WebChromeClient: android.webkit's.
 */
public class WebChromeClient extends android.webkit.WebChromeClient {
}
