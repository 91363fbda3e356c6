/*
 * Receives OPPO push service messages, and each overload first lets the base service handle the
 * message. Notification messages then have their content passed to ThirdIMCore as a clicked push.
 * Data messages are processed by the message object itself.
 */
package com.ralreno.oncon.api.oppo.push;

import android.content.Context;

import com.coloros.mcssdk.PushService;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;

import unnamed.OppoCommandMessage;
import unnamed.OppoDataMessage;
import unnamed.OppoNotificationMessage;

public class PushMessageService extends PushService {
    @Override
    public void processMessage(Context context, OppoCommandMessage oppoCommandMessage) {
        super.processMessage(context, oppoCommandMessage);
    }

    @Override
    public void processMessage(Context context, OppoNotificationMessage oppoNotificationMessage) {
        super.processMessage(context, oppoNotificationMessage);
        ThirdIMCore.pushClicked(oppoNotificationMessage.getContent());
    }

    @Override
    public void processMessage(Context context, OppoDataMessage oppoDataMessage) {
        super.processMessage(context.getApplicationContext(), oppoDataMessage);
        oppoDataMessage.process();
    }
}
