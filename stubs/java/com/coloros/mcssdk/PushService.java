package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import unnamed.OppoCommandMessage;
import unnamed.OppoDataMessage;
import unnamed.OppoNotificationMessage;

/**
 * Stand-in for OPPO Push's (mcssdk) PushService (the OPPO SDK is served by no registry, and the app's overrides take
 * the renamed message types): the push service starts the app's service with a message, whose extra "type" picks
 * the handler (TYPE_COMMAND, TYPE_APP for a notification of the app, TYPE_DATA) and extra "content" carries a notification's content.
 */
public class PushService extends Service {

    public static final int TYPE_APP = 4098;
    public static final int TYPE_DATA = 4103;
    public static final int TYPE_COMMAND = 4105;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String content = intent.getStringExtra("content");
            switch (intent.getIntExtra("type", 0)) {
                case TYPE_APP:
                    processMessage(this, new OppoNotificationMessage(content));
                    break;
                case TYPE_DATA:
                    processMessage(this, new OppoDataMessage());
                    break;
                case TYPE_COMMAND:
                    processMessage(this, new OppoCommandMessage());
                    break;
                default:
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, OppoCommandMessage message) {
    }

    public void processMessage(Context context, OppoNotificationMessage message) {
    }

    public void processMessage(Context context, OppoDataMessage message) {
    }
}
