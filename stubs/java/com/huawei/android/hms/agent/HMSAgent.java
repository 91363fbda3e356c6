package com.huawei.android.hms.agent;

import android.app.Application;
import android.content.Intent;

import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.UUID;

/**
 * Stand-in for Huawei's HMSAgent kit (the HMS SDK is served by no registry): init binds it to the app; Push.getToken
 * gives the app a token, which reaches the app's PushReceiver (onToken); the switches for notification messages and
 * pass-through ("normal") messages answer 0 (the stand-in delivers no messages of its own). A call before init
 * answers CODE_NOT_INIT.
 */
public class HMSAgent {

    public static final int CODE_NOT_INIT = -1000;

    private static Application application;

    public static synchronized boolean init(Application app) {
        application = app;
        return true;
    }

    public static class Push {

        private static String token;

        public static void getToken(GetTokenHandler handler) {
            Application app = application;
            if (app == null) {
                handler.onResult(CODE_NOT_INIT);
                return;
            }
            String t;
            synchronized (Push.class) {
                if (token == null) {
                    token = UUID.randomUUID().toString().replace("-", "");
                }
                t = token;
            }
            handler.onResult(0);
            app.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN).setPackage(app.getPackageName())
                    .putExtra("device_token", t));
        }

        public static void enableReceiveNotifyMsg(boolean enable, EnableReceiveNotifyMsgHandler handler) {
            if (application == null) {
                handler.onResult(CODE_NOT_INIT);
                return;
            }
            handler.onResult(0);
        }

        public static void enableReceiveNormalMsg(boolean enable, EnableReceiveNormalMsgHandler handler) {
            if (application == null) {
                handler.onResult(CODE_NOT_INIT);
                return;
            }
            handler.onResult(0);
        }
    }
}
