package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for UMeng's share SDK entry (UMShareAPI). The SDK hands the result of a share platform's screen to the
 * share waiting for it; this stand-in opens no platform screen, so no share ever waits and results are let go.
 * Sign-in (WeChat only) goes through the real WeChat OpenSDK: an auth request (SendAuth) to the WeChat app, set up
 * with PlatformConfig's app id; its answer comes back through WXCallbackActivity (code and state on success). Without
 * the WeChat app on the device the sign-in ends at once in onError, as the SDK's does. Platforms signed in stay so
 * until deleteOauth.
 */
public class UMShareAPI {

    public static final int ACTION_AUTHORIZE = 0;
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_GET_PROFILE = 2;

    private static final UMShareAPI instance = new UMShareAPI();

    private final Set<SHARE_MEDIA> authorized = new HashSet<SHARE_MEDIA>();
    private UMAuthListener waiting;
    private int waitingAction;

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public synchronized boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return authorized.contains(platform);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        signIn(activity, platform, listener, ACTION_AUTHORIZE);
    }

    /** the profile comes with the sign-in: the same WeChat request */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        signIn(activity, platform, listener, ACTION_GET_PROFILE);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        synchronized (this) {
            authorized.remove(platform);
        }
        listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
    }

    private void signIn(Activity activity, SHARE_MEDIA platform, UMAuthListener listener, int action) {
        listener.onStart(platform);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, PlatformConfig.weixinAppId, false);
        if (platform != SHARE_MEDIA.WEIXIN || !api.isWXAppInstalled()) {
            listener.onError(platform, action, new Throwable("没有安装应用"));
            return;
        }
        api.registerApp(PlatformConfig.weixinAppId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = String.valueOf(System.currentTimeMillis());
        synchronized (this) {
            waiting = listener;
            waitingAction = action;
        }
        if (!api.sendReq(req)) {
            onWXResp(null);
        }
    }

    /** WeChat's answer to the sign-in waiting (null: it could not be asked) */
    public void onWXResp(BaseResp resp) {
        UMAuthListener listener;
        int action;
        synchronized (this) {
            listener = waiting;
            action = waitingAction;
            waiting = null;
        }
        if (listener == null) {
            return;
        }
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            synchronized (this) {
                authorized.add(SHARE_MEDIA.WEIXIN);
            }
            Map<String, String> data = new HashMap<String, String>();
            data.put("code", ((SendAuth.Resp) resp).code);
            data.put("state", ((SendAuth.Resp) resp).state);
            listener.onComplete(SHARE_MEDIA.WEIXIN, action, data);
        } else if (resp != null && resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onCancel(SHARE_MEDIA.WEIXIN, action);
        } else {
            listener.onError(SHARE_MEDIA.WEIXIN, action, new Throwable(resp == null ? "授权失败" : resp.errStr));
        }
    }
}
