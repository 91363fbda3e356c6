/*
 * Drives SIP calls through the app against Linphone's Core, with a Callee as the far side. It
 * covers outgoing calls from the search presenter, incoming calls rung to IncomingCallActivity,
 * and a conference invite. Each test logs in with login, which waits until the Core registered for
 * that user is CallManager's. Screens are built from the Intents the app started, and call records
 * reaching the backend are checked by their order. The backend URL is set before each test, and
 * the Callee is closed after it.
 */
package com.ralreno.oncon.sip;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.app.im.ui.VideoCallActivity;
import com.ralreno.oncon.app.sip.ui.AudioCallFragment;
import com.ralreno.oncon.app.sip.ui.IncallActivity;
import com.ralreno.oncon.app.sip.ui.IncomingCallActivity;
import com.ralreno.oncon.im.ImServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import unnamed.ApiUrls;
import unnamed.CallManager;
import unnamed.CallRecord;
import unnamed.ContactManager3;
import unnamed.SearchPresenterStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1-3: calls through the SIP stand-in from the call controller and to the ringing screen, with their records;
 * video calls in the video call screen; callers named from the friends list.
 */
@RunWith(RobolectricTestRunner.class)
public class SipCallTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Assigned in each test; logout closes it so its far side stops taking invites in later tests.
     */
    private Callee callee;

    @Before
    public void server() throws Exception {
        ApiUrls.setServer(BackendServer.get().url());
    }

    @After
    public void logout() {
        OnconIMCore.getInstance().logout();
        callee.close();
    }

    public static void await(Callable<Boolean> done) throws Exception {
        // Polls done every 20 ms for at most 10 seconds and runs pending main-looper tasks between
        // checks so posted UI updates land; fails with "timed out" past the deadline, and a
        // condition already true costs no wait.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    /** logs a user in (IM and SIP) and waits for the SIP registration */
    public static String login(String name) throws Exception {
        // The returned identity serves as the SIP user and as the key for call records.
        final String me = ImServer.login(name);
        await(() -> Core.registered(me) == CallManager.getCore());
        return me;
    }

    /** the record reported after the first count ones */
    private static JSONObject record(String mobile, int count) throws Exception {
        // Records arrive asynchronously, so this waits until more than count exist and returns the
        // one at index count; count 1 gives the second record.
        await(() -> BackendServer.get().calls.records(mobile).size() > count);
        List<JSONObject> records = BackendServer.get().calls.records(mobile);
        return records.get(count);
    }

    @Test
    public void outgoingCallsAreCancelledOrAnsweredWithVideoAndHungUpByTheFarSide() throws Exception {
        String me = login("caller");
        callee = new Callee("13900000001");
        new SearchPresenterStub(app).startSipCall("Bob", callee.number);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(IncallActivity.class.getName(), open.getComponent().getClassName());
        final IncallActivity screen = Robolectric.buildActivity(IncallActivity.class, open).setup().get();
        // The Callee rings on every invite addressed to it, so OutgoingRinging in its states means
        // the invite arrived.
        await(() -> callee.states.contains(Call.State.OutgoingRinging));
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.incall_name)).getText().toString());
        assertEquals("正在呼叫…", ((TextView) screen.findViewById(R.id.incall_status)).getText().toString());
        screen.findViewById(R.id.incall_hang_up).performClick();
        await(() -> callee.states.contains(Call.State.End));
        assertTrue(screen.isFinishing());
        // Hanging up while it rings is the first record, with opType CANCEL.
        assertEquals(CallRecord.CallOpType.CANCEL.ordinal(), record(me, 0).getInt("opType"));

        new SearchPresenterStub(app).startVideoConf("Bob", callee.number);
        open = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), open.getComponent().getClassName());
        final IncallActivity video = Robolectric.buildActivity(VideoCallActivity.class, open).setup().get();
        // Index 1, because calls still holds the cancelled first call.
        final Call call = callee.calls.get(1);
        await(() -> call.getState() == Call.State.OutgoingRinging);
        // After a video accept the status must read 00:00 and a native video window must be set.
        call.remoteAccept(true);
        assertEquals("00:00", ((TextView) video.findViewById(R.id.incall_status)).getText().toString());
        assertTrue(CallManager.getCore().getNativeVideoWindowId() != null);
        // A far-side hang-up must finish the screen, leave no calls and record HANGUP, outgoing,
        // with the callee's number.
        call.remoteTerminate();
        assertTrue(video.isFinishing());
        assertEquals(0, CallManager.getCallsCount());
        JSONObject record = record(me, 1);
        assertEquals(CallRecord.CallOpType.HANGUP.ordinal(), record.getInt("opType"));
        assertEquals(callee.number, record.getString("peerNumber"));
        assertEquals("Outgoing", record.getString("direction"));
    }

    /**
     * Builds the screen from the next started Intent, which must be IncomingCallActivity.
     */
    private IncomingCallActivity ringing() {
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(IncomingCallActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(IncomingCallActivity.class, open).setup().get();
    }

    @Test
    public void incomingCallsAreAcceptedWithVideoOrRejected() throws Exception {
        String me = login("callee");
        callee = new Callee("13900000002");
        // The caller is made a friend, and the friends list is loaded before the call, so the
        // ringing screen can name the caller.
        BackendServer.get().friends.addFriend(me, callee.number, "王五");
        final ContactManager3 friends = new ContactManager3(app);
        friends.loadFriends(false, true);
        await(() -> friends.findFriendByMobile(callee.number) != null);
        final Call first = callee.call(me, true);
        IncomingCallActivity screen = ringing();
        assertEquals("王五", ((TextView) screen.findViewById(R.id.incoming_caller_name)).getText().toString());
        assertEquals("邀请你视频通话", ((TextView) screen.findViewById(R.id.calltype)).getText().toString());
        screen.findViewById(R.id.accept).performClick();
        await(() -> first.getState() == Call.State.StreamsRunning);
        assertTrue(screen.isFinishing());
        // Accepting a video invite first opens IncallActivity, which must finish at once and start
        // VideoCallActivity.
        IncallActivity incall = Robolectric.buildActivity(IncallActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        assertTrue(incall.isFinishing());
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), video.getComponent().getClassName());
        Robolectric.buildActivity(VideoCallActivity.class, video).setup();
        assertTrue(CallManager.getCore().getNativeVideoWindowId() != null);
        first.remoteTerminate();
        assertEquals(CallRecord.CallOpType.HANGUP.ordinal(), record(me, 0).getInt("opType"));

        final Call second = callee.call(me, true);
        // The phone button answers a video invite with audio only: video is off and the call
        // screen holds AudioCallFragment.
        ringing().findViewById(R.id.phone).performClick();
        assertFalse(second.getCurrentParams().videoEnabled());
        incall = Robolectric.buildActivity(IncallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(incall.getSupportFragmentManager().findFragmentById(R.id.incall_content) instanceof AudioCallFragment);
        second.remoteTerminate();
        assertTrue(incall.isFinishing());
        assertEquals(CallRecord.CallOpType.HANGUP.ordinal(), record(me, 1).getInt("opType"));

        final Call third = callee.call(me, false);
        screen = ringing();
        assertEquals("邀请你语音通话", ((TextView) screen.findViewById(R.id.calltype)).getText().toString());
        // Rejecting must release the call and record REJECT, incoming, as the third record.
        screen.findViewById(R.id.hangUp).performClick();
        await(() -> third.getState() == Call.State.Released);
        assertTrue(screen.isFinishing());
        JSONObject record = record(me, 2);
        assertEquals(CallRecord.CallOpType.REJECT.ordinal(), record.getInt("opType"));
        assertEquals("Incoming", record.getString("direction"));
    }

    @Test
    public void acceptingAConferenceInviteWithoutACallerPartOpensItsRoom() throws Exception {
        String me = login("invitee");
        callee = new Callee("2*room7");
        callee.call(me, true);
        // The invite from "2*room7" must open the conference action with ROOMID "room7" rather
        // than a call screen.
        ringing().findViewById(R.id.accept).performClick();
        Intent conf = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(R.string.action_conf), conf.getAction());
        assertEquals("room7", conf.getStringExtra("ROOMID"));
    }
}
