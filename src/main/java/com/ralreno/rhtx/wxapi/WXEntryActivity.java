/*
 * Receives WeChat SDK callbacks and turns an authorization result into a JSON status for a
 * JavaScript bridge listener. onCreate and onNewIntent pass the intent to IWXAPI.handleIntent,
 * which calls back onReq or onResp on this activity. For an authorization response, onResp either
 * signals failure to MyHandler directly or starts an HTTP request that exchanges the code for a
 * token. The handler then builds the JSON and calls the static listener. The activity finishes
 * after every request or response, so results are delivered from the handler after finish has been
 * called.
 */
package com.ralreno.rhtx.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ralreno.core.util.js.handler.JSHandlerListener;
import com.ralreno.oncon.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.HttpRequests;

public class WXEntryActivity extends WXCallbackActivity {
    /**
     * Shared by all instances and set through setJsHandlerListener. handleMessage calls it without
     * a null check, so it must be set before an authorization result arrives.
     */
    static JSHandlerListener JSHandlerListener;
    private static String TAG = "WXEntryActivity";
    private IWXAPI api;
    private MyHandler handler;

    public static void setJsHandlerListener(JSHandlerListener JSHandlerListener1) {
        JSHandlerListener = JSHandlerListener1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing false as the third argument turns off the SDK's app signature check.
        api = WXAPIFactory.createWXAPI(this, AppConstants.weixinAppId,
                false);
        this.handler = new MyHandler(this);
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return the new one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq arg0) {
        // Every request type falls to default, so any incoming request just closes the activity.
        switch (arg0.getType()) {
            default:
                finish();
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        int result = 0;

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.refuse;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.unsupported;
                break;
            default:
                result = R.string.unknown;
                break;
        }


        // Only authorization responses reach the JavaScript listener; all other response types
        // only finish.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp sResp = (SendAuth.Resp) resp;
            String code = sResp.code;

            // Sends an empty message with what 1. Message.getData lazily creates an empty Bundle,
            // so the handler finds no result and reports status 0.
            if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                handler.sendEmptyMessage(1);
            } else {
                String requestMsg = String.format(AppConstants.weixinApiUrl + "/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                        AppConstants.weixinAppId, "YOUR_WEIXIN_OAUTH_SECRET", code);//code换token
                // Passes 1, the same value that handleMessage checks in msg.what.
                HttpRequests.request(handler, requestMsg, 1);
            }

        }

        finish();
    }

    static class MyHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep the finished activity alive.
         */
        private final WeakReference<WXEntryActivity> wxEntryActivityWeakReference;

        public MyHandler(WXEntryActivity wxEntryActivity) {
            wxEntryActivityWeakReference = new WeakReference<WXEntryActivity>(wxEntryActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (msg.what == 1) {

                Bundle data = msg.getData();
                // 通知js调用结果
                try {
                    JSONObject result_json = new JSONObject();
                    if (data != null) {
                        String result = data.getString("result");
                        if (!TextUtils.isEmpty(result)) {
                            // A non-empty result gives status 1. The result is nested as a JSON
                            // object when it parses and kept as the raw string when it does not.
                            result_json.put("status", "1");
                            try {
                                JSONObject result_json2 = new JSONObject(result);
                                result_json.put("result", result_json2);
                            } catch (Throwable e) {
                                result_json.put("result", result);
                            }
                        } else {
                            result_json.put("status", "0");
                        }
                        JSHandlerListener.dealed(result_json);
                    } else {
                        result_json.put("status", "0");
                        JSHandlerListener.dealed(result_json);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    JSHandlerListener.dealed(null);
                }
            }
        }
    }
}
