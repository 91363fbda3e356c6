/*
 * Receives Huawei push callbacks and forwards them to ThirdIMCore. A new token is reported with
 * the configured Huawei app id. Notification events have their payload rewrapped and passed on as
 * a clicked push. When a token arrives, it also asks the HMS agent to enable notification
 * messages. When the push state turns on, it disables normal message receipt in ThirdIMCore.
 */
package com.ralreno.oncon.api.huawei.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.hms.support.api.push.PushReceiver;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConstants;

public class HuaweiPushRevicer extends PushReceiver {

    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
        // Enabled before the token is reported; the SDK's result is only logged.
        setReceiveNotifyMsg(true);
        ThirdIMCore.reportToken(context, IMConfig.getInstance().HUAWEI_APPID, token);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
        Log.d(AppConstants.LOG_TAG, "HuaweiPushRevicer.onPushState:" + pushState);
        if (pushState) {
            ThirdIMCore.enableReceiveNormalMsg(false);
        }
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
        // Opening a notification or tapping one of its buttons clears every notification of this
        // app, but only when the extras carry a nonzero pushNotifyId.
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            Log.d(AppConstants.LOG_TAG, "HuaweiPushRevicer.onEvent,pushNotifyId:" + notifyId);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancelAll();
            }
        }
        // Runs for every event, not just clicks. pushMsg is expected to be a JSON array whose
        // first element is the extra data, e.g. [{"k":"v"}] becomes {"extra":{"k":"v"}}. A value
        // that is not such an array throws inside the try and is only printed, so nothing is
        // forwarded.
        String pushKey = extras.getString("pushMsg");
        Log.d(AppConstants.LOG_TAG, "HuaweiPushRevicer.onEvent,pushMsgKey:" + pushKey);
        try {
            JSONArray jsonArray = new JSONArray(pushKey);
            JSONObject extraJson = jsonArray.getJSONObject(0);
            JSONObject userObj = new JSONObject();
            userObj.put("extra", extraJson);
            ThirdIMCore.pushClicked(userObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the HMS agent to turn notification messages on or off; the returned code is logged and
     * not acted on.
     */
    private void setReceiveNotifyMsg(boolean receive) {
        HMSAgent.Push.enableReceiveNotifyMsg(receive, new EnableReceiveNotifyMsgHandler() {
            @Override
            public void onResult(int rtnCode) {
                Log.d(AppConstants.LOG_TAG, "HuaweiPushRevicer.setReceiveNotifyMsg.rst:" + rtnCode);
            }
        });
    }
}
