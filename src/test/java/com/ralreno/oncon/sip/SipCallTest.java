package com.ralreno.oncon.sip;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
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
import unnamed.SearchPresenterStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: calls through the SIP stand-in from the call controller and to the ringing screen, with their records. */
@RunWith(RobolectricTestRunner.class)
public class SipCallTest {

    private final Application app = RuntimeEnvironment.getApplication();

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
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    /** logs a user in (IM and SIP) and waits for the SIP registration */
    public static String login(String name) throws Exception {
        final String me = ImServer.login(name);
        await(() -> Core.registered(me) == CallManager.getCore());
        return me;
    }

    /** the record reported after the first count ones */
    private static JSONObject record(String mobile, int count) throws Exception {
        await(() -> BackendServer.get().calls.records(mobile).size() > count);
        List<JSONObject> records = BackendServer.get().calls.records(mobile);
        return records.get(count);
    }

    @Test
    public void outgoingCallConnectsAndHangsUp() throws Exception {
        String me = login("caller");
        callee = new Callee("13900000001");
        new SearchPresenterStub(app).startSipCall("Bob", callee.number);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(IncallActivity.class.getName(), open.getComponent().getClassName());
        final IncallActivity screen = Robolectric.buildActivity(IncallActivity.class, open).setup().get();
        await(() -> callee.states.contains(Call.State.OutgoingRinging));
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.incall_name)).getText().toString());
        assertEquals("正在呼叫…", ((TextView) screen.findViewById(R.id.incall_status)).getText().toString());

        callee.calls.get(0).remoteAccept(false);
        await(() -> callee.states.contains(Call.State.StreamsRunning));
        assertEquals("00:00", ((TextView) screen.findViewById(R.id.incall_status)).getText().toString());
        screen.findViewById(R.id.incall_hang_up).performClick();
        await(() -> callee.states.contains(Call.State.End));
        assertTrue(screen.isFinishing());
        assertEquals(0, CallManager.getCallsCount());
        JSONObject record = record(me, 0);
        assertEquals(CallRecord.CallOpType.HANGUP.ordinal(), record.getInt("opType"));
        assertEquals(callee.number, record.getString("peerNumber"));
        assertEquals("Outgoing", record.getString("direction"));
    }

    private IncomingCallActivity ringing() {
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(IncomingCallActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(IncomingCallActivity.class, open).setup().get();
    }

    @Test
    public void incomingCallsAreAcceptedWithVideoOrRejected() throws Exception {
        String me = login("callee");
        callee = new Callee("13900000002");
        final Call first = callee.call(me, true);
        IncomingCallActivity screen = ringing();
        assertEquals("13900000002", ((TextView) screen.findViewById(R.id.incoming_caller_name)).getText().toString());
        assertEquals("邀请你视频通话", ((TextView) screen.findViewById(R.id.calltype)).getText().toString());
        screen.findViewById(R.id.accept).performClick();
        await(() -> first.getState() == Call.State.StreamsRunning);
        assertTrue(screen.isFinishing());
        Intent incall = shadowOf(app).getNextStartedActivity();
        assertTrue(incall.getBooleanExtra("VideoEnabled", false));
        Robolectric.buildActivity(IncallActivity.class, incall).setup();
        assertTrue(CallManager.getCore().getNativeVideoWindowId() != null);
        first.remoteTerminate();
        assertEquals(CallRecord.CallOpType.HANGUP.ordinal(), record(me, 0).getInt("opType"));

        final Call second = callee.call(me, false);
        screen = ringing();
        assertEquals("邀请你语音通话", ((TextView) screen.findViewById(R.id.calltype)).getText().toString());
        screen.findViewById(R.id.hangUp).performClick();
        await(() -> second.getState() == Call.State.Released);
        assertTrue(screen.isFinishing());
        JSONObject record = record(me, 1);
        assertEquals(CallRecord.CallOpType.REJECT.ordinal(), record.getInt("opType"));
        assertEquals("Incoming", record.getString("direction"));
    }
}
