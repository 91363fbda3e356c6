/*
 * One shared instance whose refresh() sends a broadcast through the application context, so the
 * screens showing badges redraw without an Activity reference.
 */
package unnamed;

import android.content.Intent;

import com.ralreno.oncon.application.MyApplication;

/**
 * 提醒中心：应用提醒变化后通知显示角标的界面（广播 ONCON_NOTI_DIALOG）重新显示
 */
public class NotiCenter {

    private static final NotiCenter instance = new NotiCenter();

    public static NotiCenter getInstance() {
        return instance;
    }

    public void refresh() {
        BroadcastHelper.sendBroadcast(MyApplication.getInstance(), new Intent("ONCON_NOTI_DIALOG"));
    }
}
