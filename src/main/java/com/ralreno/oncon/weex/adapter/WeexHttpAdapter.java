package com.ralreno.oncon.weex.adapter;

import com.taobao.weex.adapter.DefaultWXHttpAdapter;

/**
 * Weex 页面的 HTTP 适配器：页面的 JS 包和页面发的请求都经 HttpURLConnection 取回，每个请求一个线程
 */
public class WeexHttpAdapter extends DefaultWXHttpAdapter {
}
