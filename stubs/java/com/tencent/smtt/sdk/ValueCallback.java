package com.tencent.smtt.sdk;

/**
 * Stand-in for Tencent X5's (TBS) ValueCallback: android.webkit's.
 */
public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
