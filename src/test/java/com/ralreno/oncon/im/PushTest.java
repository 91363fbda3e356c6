/*
 * Checks the push integration for each phone maker. After an IM login the maker's token must be
 * reported to the backend, and a clicked notification from any of the push receivers or services
 * must open the right chat screen. The opened helper reads the next activity the application
 * started and formats it as the class name plus the "data" extra, so each click is followed by
 * exactly one opened call.
 */
package com.ralreno.oncon.im;

import android.app.Application;
import android.content.Intent;

import com.coloros.mcssdk.PushService;
import com.huawei.hms.support.api.push.PushReceiver;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.oppo.push.PushMessageService;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import unnamed.ApiUrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the phone maker's push service: the token reported to the server, clicked notifications, Huawei's events. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void logout() {
        OnconIMCore.getInstance().logout();
    }

    /** the chat screen started last and the account or group it was started for */
    private static String opened() {
        // Idling first runs any start the receiver or service posted to the main thread.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent.getComponent().getClassName() + " " + intent.getStringExtra("data");
    }

    @Test
    public void theVendorsTokenIsReportedAfterTheImLogin() throws Exception {
        ApiUrls.setServer(BackendServer.get().url());
        IMConfig config = IMConfig.getInstance();
        // Each row pairs a manufacturer with the app id the config holds for it. The reported
        // vendor is the manufacturer in lower case, so "HUAWEI" becomes "huawei".
        String[][] vendors = {{"Xiaomi", config.XIAOMI_APPID}, {"HUAWEI", config.HUAWEI_APPID},
                {"vivo", config.VIVO_APPID}, {"OPPO", config.OPPO_APPID}};
        for (String[] vendor : vendors) {
            ShadowBuild.setManufacturer(vendor[0]);
            // Each pass logs in a freshly registered account, so the token lookup for this user
            // cannot find an earlier maker's report.
            final String user = ImServer.login("push");
            IMGroupListTest.await(() -> BackendServer.get().pushTokens.token(user) != null);
            JSONObject token = BackendServer.get().pushTokens.token(user);
            assertEquals(vendor[1], token.getString("appid"));
            assertEquals(vendor[0].toLowerCase(), token.getString("vendor"));
            assertFalse(token.getString("token").isEmpty());
        }
    }

    @Test
    public void aClickedNotificationOpensTheChatItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // chattype "2" opens the group chat and "1" the one-to-one chat; chatacct becomes the
        // "data" extra.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra("type", "click").putExtra("content", "{\"extra\":{\"chattype\":\"2\",\"chatacct\":\"g7\"}}"));
        assertEquals(IMGroupMessageListActivity.class.getName() + " g7", opened());

        // The service path is started directly with a content JSON of the same shape, this time
        // for a one-to-one chat.
        Robolectric.buildService(PushMessageService.class, new Intent().putExtra("type", PushService.TYPE_APP)
                .putExtra("content", "{\"extra\":{\"chattype\":\"1\",\"chatacct\":\"13900000001\"}}"))
                .create().startCommand(0, 1);
        assertEquals(IMMessageListActivity.class.getName() + " 13900000001", opened());
    }

    @Test
    public void huaweisClickOpensTheChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This receiver's payload is a JSON array whose element carries chattype and chatacct.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_CLICK).setPackage(app.getPackageName())
                .putExtra("pushNotifyId", 5).putExtra("pushMsg", "[{\"chattype\":\"1\",\"chatacct\":\"13900000002\"}]"));
        assertEquals(IMMessageListActivity.class.getName() + " 13900000002", opened());
    }
}
