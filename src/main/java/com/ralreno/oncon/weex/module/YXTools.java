package com.ralreno.oncon.weex.module;

import android.text.TextUtils;
import android.widget.Toast;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

/**
 * 页面的小工具：弹出一条提示
 */
public class YXTools extends WXModule {

    @JSMethod(uiThread = true)
    public void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(mWXSDKInstance.getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
