package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.UMShareAPI;

/**
 * Stand-in for UMeng's share SDK WeChat callback screen (WXCallbackActivity), the base of the app's
 * wxapi.WXEntryActivity: WeChat's answer (read from the intent by the subclass with the OpenSDK's handleIntent)
 * goes to the sign-in waiting in UMShareAPI.
 */
public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        UMShareAPI.get(this).onWXResp(resp);
        finish();
    }
}
