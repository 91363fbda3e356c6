package com.taobao.weex.common;

import unnamed.WeexInstance;

/**
 * Stand-in for the Weex SDK's WXModule: base of the modules pages call by name. The engine creates one module object
 * per page instance and sets the page's instance before calling a method (WXSDKEngine.callModuleMethod).
 */
public abstract class WXModule {

    public WeexInstance mWXSDKInstance;
}
