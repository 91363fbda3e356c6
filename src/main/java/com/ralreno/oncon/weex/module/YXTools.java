package com.ralreno.oncon.weex.module;

import com.taobao.weex.common.WXModule;

/**
 * 页面的小工具（注册的模块）
 */
public class YXTools extends WXModule {
}
