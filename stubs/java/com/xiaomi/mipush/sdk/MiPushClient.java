package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for Xiaomi MiPush's client (the MiPush SDK is served by no registry): registerPush gives the app a reg id
 * for its app id and key and tells the app's PushMessageReceiver the "register" command's result (0, or 70000001
 * without an app id or key).
 */
public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    private static String regId;

    public static void registerPush(Context context, String appId, String appKey) {
        ArrayList<String> arguments = new ArrayList<String>();
        long code = 70000001;
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            synchronized (MiPushClient.class) {
                if (regId == null) {
                    regId = UUID.randomUUID().toString().replace("-", "");
                }
                arguments.add(regId);
            }
            code = 0;
        }
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("type", "command").putExtra("command", COMMAND_REGISTER)
                .putStringArrayListExtra("arguments", arguments).putExtra("resultCode", code));
    }
}
