/*
 * Receives Weex script errors and hands the instance id, error code and message to WeexUtil.log,
 * labelled "JSException".
 */
package com.ralreno.oncon.weex.adapter;

import com.ralreno.oncon.weex.WeexUtil;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;

/**
 * Weex 页面的异常（脚本出错、页面渲染失败）记进日志
 */
public class WeexJSExceptionAdapter implements IWXJSExceptionAdapter {

    @Override
    public void onJSException(String instanceId, String errCode, String msg) {
        WeexUtil.log("instance " + instanceId + " error " + errCode + ": " + msg, "JSException");
    }
}
