/*
 * Covers two separate paths. The first books a video conference through the video-conference
 * manager, checks that a second lookup returns the kept booking, and joins its room so the server
 * marks the user present. The second simulates connectivity changes and checks that the SIP
 * registration is dropped while the network is down and restored when it returns.
 */
package com.ralreno.oncon.app.conf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.data.VideoConfData;
import com.ralreno.oncon.sip.SipCallTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Core;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import unnamed.ApiUrls;
import unnamed.CallManager;
import unnamed.CallRecord;
import unnamed.SearchPresenterStub;
import unnamed.VideoConfManager;

import static com.ralreno.oncon.sip.SipCallTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: booking a video conference through the backend, kept for its user; network changes reach the SIP engine. */
@RunWith(RobolectricTestRunner.class)
public class VideoConfBookingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        ApiUrls.setServer(BackendServer.get().url());
    }

    @After
    public void logout() {
        OnconIMCore.getInstance().logout();
    }

    @Test
    public void aBookedConferenceIsKeptAndItsRoomJoined() throws Exception {
        final String me = SipCallTest.login("book");
        // The key is built from a fixed prefix plus the user's number, and it must pass isValidKey
        // before the manager is asked for it.
        String key = "app-1b5764c3687efbdf-" + me;
        assertTrue(VideoConfManager.isValidKey(key));
        VideoConfManager manager = new VideoConfManager(app);
        final List<VideoConfData> booked = new CopyOnWriteArrayList<VideoConfData>();
        // The first lookup returns null and delivers the booking later through the callback, which
        // is why the list is thread-safe and polled.
        assertNull(manager.getVideoConf("u1", key, booked::add));
        await(() -> booked.size() == 1);
        final VideoConfData conf = booked.get(0);
        assertEquals(me, conf.host);
        assertEquals(BackendServer.get().confs.pushUrl(), conf.pushUrl);
        // A second lookup with no callback returns the kept booking at once, with the same room
        // id.
        assertEquals(conf.roomId, manager.getVideoConf("u1", key, null).roomId);

        new SearchPresenterStub(app).joinConference("", conf.roomId, CallRecord.CallMediaType.VIDEO);
        // Joining with an empty first argument still reaches the room, and the server reports
        // status "1" for the user.
        await(() -> "1".equals(BackendServer.get().confs.status(conf.roomId, me)));
    }

    /**
     * Sets the active Wi-Fi network's state in the connectivity manager's shadow, then broadcasts
     * CONNECTIVITY_ACTION and idles the main looper so registered receivers run before the call
     * returns.
     */
    private void network(boolean up) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, up, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theSipRegistrationLapsesWithTheNetworkAndComesBack() throws Exception {
        final String me = SipCallTest.login("reach");
        // the receiver acts on a change of availability: Robolectric makes it before the application, so it starts
        // from "no network"
        network(true);
        network(false);
        // With the network down, the user has no registration and the call manager's core reports
        // the network unreachable.
        await(() -> Core.registered(me) == null && !CallManager.getCore().isNetworkReachable());
        network(true);
        // Once the network is back, the user is registered again on the same core the call manager
        // holds.
        await(() -> Core.registered(me) == CallManager.getCore());
    }
}
