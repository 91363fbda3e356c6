/*
 * Builds NotificationCompat builders tied to one of three channel ids and registers those channels
 * with the system. It also prompts the user once to turn on notifications. On Android O and above,
 * each builder id must match an id registered in createNotificationChannels. The message and SIP
 * channels are created only when their AppConstants flags are set, while the "other" channel is
 * always created. The prompt shows only when notifications are switched off and the appSettings
 * flag says it has not been shown. The flag is set right after the dialog is shown.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

public class NotificationHelper {

    /**
     * Sends message notifications to the message channel and everything else to the "other"
     * channel. SIP builders come only from createSipNotificationBuilder.
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context, boolean isMessage) {
        if (isMessage) {
            return createMessageNotificationBuilder(context);
        } else {
            return createOtherNotificationBuilder(context);
        }
    }

    public static NotificationCompat.Builder createMessageNotificationBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id must match the channel created under AppConstants.msgChannelEnabled; if that
            // channel was never created, notifications from this builder have no channel to use on
            // O and above.
            return new NotificationCompat.Builder(context, "59631");
        }
        // Before O channels do not exist, so the constructor without a channel id is used.
        return new NotificationCompat.Builder(context);
    }

    /**
     * Builder for the channel that is created only when AppConstants.sipChannelEnabled is set.
     */
    public static NotificationCompat.Builder createSipNotificationBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new NotificationCompat.Builder(context, "13233");
        }
        return new NotificationCompat.Builder(context);
    }

    public static NotificationCompat.Builder createOtherNotificationBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new NotificationCompat.Builder(context, "31961");
        }
        return new NotificationCompat.Builder(context);
    }

    /**
     * Does nothing below O. On O and above it always creates the low-importance "other" channel,
     * and creates the message and SIP channels only when their flags are set.
     */
    public static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (AppConstants.msgChannelEnabled) {
                String name = context.getString(R.string.noti_channel_name_msg);
                // IMPORTANCE_HIGH lets notifications on this channel make sound and show as
                // heads-up.
                NotificationChannel channelMsg = new NotificationChannel("59631", name,
                        NotificationManager.IMPORTANCE_HIGH);
                channelMsg.setBypassDnd(true);//设置可以绕过免打扰模式
                channelMsg.canBypassDnd();//查询是否可以绕过免打扰模式
                channelMsg.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//设置锁屏时不显示通知
                channelMsg.setDescription(name);//设置通知描述信息
                channelMsg.enableLights(true);
                channelMsg.setLightColor(Color.GREEN);
                channelMsg.setName(name);
                channelMsg.setShowBadge(true);//设置显示红点
                // The pattern alternates off and on times in milliseconds, starting with a 100 ms
                // wait, so one run takes 2800 ms in total.
                channelMsg.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                channelMsg.enableVibration(true);
                // Once a channel id exists, the system keeps the user's settings for it. Calling
                // this again updates only the name and description, so changing importance, lights
                // or vibration here will not affect channels already created.
                manager.createNotificationChannel(channelMsg);
            }

            if (AppConstants.sipChannelEnabled) {
                String name = context.getString(R.string.noti_channel_name_sip);
                NotificationChannel channelSip = new NotificationChannel("13233", name,
                        NotificationManager.IMPORTANCE_HIGH);
                channelSip.setBypassDnd(true);//设置可以绕过免打扰模式
                channelSip.canBypassDnd();//查询是否可以绕过免打扰模式
                channelSip.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//设置锁屏时不显示通知
                channelSip.setDescription(name);//设置通知描述信息
                channelSip.enableLights(true);
                channelSip.setLightColor(Color.GREEN);
                channelSip.setName(name);
                channelSip.setShowBadge(true);//设置显示红点
                channelSip.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                channelSip.enableVibration(true);
                manager.createNotificationChannel(channelSip);
            }

            String name = context.getString(R.string.noti_channel_name_other);
            NotificationChannel channelOther = new NotificationChannel("31961", name,
                    NotificationManager.IMPORTANCE_LOW);
            channelOther.setBypassDnd(true);//设置可以绕过免打扰模式
            channelOther.canBypassDnd();//查询是否可以绕过免打扰模式
            channelOther.setDescription(name);//设置通知描述信息
            channelOther.setName(name);
            manager.createNotificationChannel(channelOther);
        }


    }


    /**
     * 弹出通知栏权限弹框
     */
    public static void showNotificationPermissionDialog(final Context context) {

        // areNotificationsEnabled reports the app-wide notification switch, not the state of any
        // single channel.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            // 判断通知栏开关是否开启，开启了不再弹窗
            return;
        }
        if (MyApplication.getInstance().appSettings.isNotificationPromptShown()) {
            //已提示过则不再弹窗
            return;
        }

        new AlertDialog.Builder(context)
                .setMessage(R.string.app_im_notification_permission_closed)
                .setPositiveButton(R.string.app_im_notification_permission_to_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // API 21 to 25 open the app's notification settings page, passing the
                        // package and uid as extras. API 26 and above, API 20 and below API 19
                        // fall through to the app details branch.
                        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 26) {//直接跳转 通知与提醒界面页
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            intent.putExtra("app_package", context.getPackageName());
                            intent.putExtra("app_uid", context.getApplicationInfo().uid);
                            context.startActivity(intent);
                        } else if (Build.VERSION.SDK_INT == 19) {//直接跳转 应用信息界面
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setData(Uri.parse("package:" + context.getPackageName()));
                            context.startActivity(intent);
                        } else {//其他版本 直接跳转 应用信息
                            Intent intent = new Intent();
                            // FLAG_ACTIVITY_NEW_TASK allows this start to work from a Context that
                            // is not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            context.startActivity(intent);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
        // Set as soon as the dialog is shown, whichever button is pressed later, so the prompt
        // appears at most once unless the flag is reset.
        MyApplication.getInstance().appSettings.setNotificationPromptShown(true);
    }

}
