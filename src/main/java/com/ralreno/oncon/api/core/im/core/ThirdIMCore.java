package com.ralreno.oncon.api.core.im.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.oppo.push.OppoPushDealer;
import com.ralreno.oncon.api.vivo.push.VivoPushDealer;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;

import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.ApiUrls;

/**
 * The phone maker's push service, which reaches the account while the IM connection is down. After an IM login
 * register picks the maker's service (Xiaomi, Huawei, vivo or OPPO, by Build.MANUFACTURER and the app's id there)
 * and registers; the token it gives is reported to the server (report_push_token) with the app id it is under. A
 * clicked notification carries {"extra":{"chattype":"2" for a group, else one account,"chatacct":id}} and opens
 * that chat.
 */
public class ThirdIMCore {

    /** the result of a registration: ok, the service's code, the token (empty when it has to be asked for) */
    public interface ThirdPushCoreListener {
        void onRegistered(boolean ok, String code, String token);
    }

    public static void register(final Context context) {
        final IMConfig config = IMConfig.getInstance();
        if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi") && !TextUtils.isEmpty(config.XIAOMI_APPID)) {
            MiPushClient.registerPush(context, config.XIAOMI_APPID, config.XIAOMI_APPKEY);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("huawei") && !TextUtils.isEmpty(config.HUAWEI_APPID)) {
            HMSAgent.init((Application) context.getApplicationContext());
            HMSAgent.Push.getToken(new GetTokenHandler() {
                @Override
                public void onResult(int rtnCode) {
                    Log.d(Constants.LOG_TAG, "ThirdIMCore.huawei getToken:" + rtnCode);
                }
            });
        } else if (VivoPushDealer.getInstance().isEnabled(context)) {
            VivoPushDealer.getInstance().setThirdPushCoreListener(new ThirdPushCoreListener() {
                @Override
                public void onRegistered(boolean ok, String code, String token) {
                    Log.d(Constants.LOG_TAG, "ThirdIMCore.vivo register:" + code);
                    if (ok) {
                        reportToken(context, config.VIVO_APPID, VivoPushDealer.getInstance().getToken());
                    }
                }
            });
            VivoPushDealer.getInstance().register();
        } else if (OppoPushDealer.getInstance().isEnabled(context)) {
            OppoPushDealer.getInstance().setThirdPushCoreListener(new ThirdPushCoreListener() {
                @Override
                public void onRegistered(boolean ok, String code, String token) {
                    Log.d(Constants.LOG_TAG, "ThirdIMCore.oppo register:" + code);
                    if (ok) {
                        reportToken(context, config.OPPO_APPID, token);
                    }
                }
            });
            OppoPushDealer.getInstance().register(context);
        }
    }

    /** tells the server, on a thread of its own, the token the maker's service gave under appId */
    public static void reportToken(final Context context, final String appId, final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiRequester requester = new ApiRequester(context);
                    JSONObject req = requester.buildSessionParams("1.0", "report_push_token");
                    req.put("vendor", Build.MANUFACTURER.toLowerCase());
                    req.put("appid", appId);
                    req.put("token", token);
                    ApiResult result = requester.parseResult(
                            requester.postJson(ApiUrls.ACCOUNT_URL, "report_push_token", "1.0", req));
                    Log.d(Constants.LOG_TAG, "ThirdIMCore.reportToken:" + result.getStatus() + " " + result.getMessage());
                } catch (Exception e) {
                    Log.error(e);
                }
            }
        }).start();
    }

    /** switches Huawei's pass-through ("normal") messages on or off */
    public static void enableReceiveNormalMsg(boolean enable) {
        HMSAgent.Push.enableReceiveNormalMsg(enable, new EnableReceiveNormalMsgHandler() {
            @Override
            public void onResult(int rtnCode) {
                Log.d(Constants.LOG_TAG, "ThirdIMCore.enableReceiveNormalMsg:" + rtnCode);
            }
        });
    }

    /** opens the chat the clicked notification names */
    public static void pushClicked(String payload) {
        try {
            JSONObject extra = new JSONObject(payload).getJSONObject("extra");
            Context context = MyApplication.getInstance();
            Intent intent = new Intent(context, "2".equals(extra.optString("chattype"))
                    ? IMGroupMessageListActivity.class : IMMessageListActivity.class);
            intent.putExtra("data", extra.getString("chatacct"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.error(Constants.LOG_TAG, "ThirdIMCore.pushClicked:" + payload, e);
        }
    }
}
