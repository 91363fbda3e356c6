/*
 * Checks that the IM connection follows the device's network and phone state. network sets a fake
 * active network and sends the connectivity broadcast. The first test loses and restores the
 * network while a status listener holds the heartbeat's report, then checks that the connection
 * logs in again and that Smack traffic reached the log. The second drops the connection and sends
 * a ringing phone-state broadcast, after which the connection must be authenticated again.
 */
package com.ralreno.oncon.im;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7: network and phone-state changes reach the IM connection through NetworkManager, also while its heartbeat is
 * busy; Smack logs through IMDebugger.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    @After
    public void logout() {
        OnconIMCore.getInstance().logout();
    }

    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls every 50 ms for up to ten seconds and fails with timed out after that.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** the system's broadcast of a network change, as Android 7 and later send it: to receivers registered at run time */
    private static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network, connected or disconnected to match up, becomes the active one before
        // the broadcast is sent.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, up, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast to receivers registered at run time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lostNetworkIsReportedAndItsReturnLogsInAgain() throws Exception {
        ImServer.login("net");
        final ConnectionManager cm = ConnectionManager.getInstance();
        // the heartbeat that the network change wakes reports from its own thread, maybe between the loss and its report;
        // its first new login is held in its report while the network returns
        final List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
        final CountDownLatch beating = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        // Records every status; the first 0 counts down beating and then blocks its reporting
        // thread until release opens, so a new login can be held mid-report.
        ConnectionManager.StatusListener listener = status -> {
            statuses.add(status);
            if (status == 0 && beating.getCount() > 0) {
                beating.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
        cm.addStatusListener(listener);

        network(true);
        // Dropping the connection with the network up and then reporting it down must produce a
        // status 1 and a status 0 report, which is then held.
        cm.getConnection().instantShutdown();
        network(false);
        assertTrue(statuses.contains(1));
        assertTrue(beating.await(10, TimeUnit.SECONDS));

        // While that report is held, the connection is dropped again and the network restored, so
        // both changes happen during the heartbeat's busy report.
        cm.getConnection().instantShutdown();
        network(true);
        release.countDown();
        // the connection is authenticated before the new login reports its status
        await(() -> cm.getConnection().isAuthenticated() && statuses.get(statuses.size() - 1) == 0);

        boolean traffic = false;
        // Smack logs through the app's debugger; at least one line must start with SMACK: and
        // contain an iq element.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            traffic |= item.msg.startsWith("SMACK:") && item.msg.contains("<iq");
        }
        assertTrue(traffic);
    }

    @Test
    public void phoneStateChangeWakesTheHeartbeat() throws Exception {
        ImServer.login("phone");
        final ConnectionManager cm = ConnectionManager.getInstance();
        // The connection is cut and confirmed unauthenticated before the phone-state broadcast.
        cm.getConnection().instantShutdown();
        assertFalse(cm.getConnection().isAuthenticated());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // Delivering the broadcast wakes the heartbeat, which must log in again within the wait.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        await(() -> cm.getConnection().isAuthenticated());
    }
}
