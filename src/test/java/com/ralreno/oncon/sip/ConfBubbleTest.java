/*
 * Checks the floating bubble that a conference call puts on the main screen. Calling a conference
 * number makes the bubble visible, and its text counts the call time on Robolectric's looper
 * clock. A drag released just left of the middle snaps it to the left edge plus a margin. A press
 * and release near the right snaps it right, dims it and starts the conference screen for the room
 * while the call keeps running.
 */
package com.ralreno.oncon.sip;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.app.sip.ui.ConfDragFloatButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import unnamed.ApiUrls;
import unnamed.CallManager;

import static com.ralreno.oncon.sip.SipCallTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the bubble of a conference call (answered by the conference service) on the main screen: its duration, a drag that snaps to the nearer side, a tap back. */
@RunWith(RobolectricTestRunner.class)
public class ConfBubbleTest {

    @Before
    public void server() throws Exception {
        // Points the app's API at the local backend before each test.
        ApiUrls.setServer(BackendServer.get().url());
    }

    @After
    public void logout() {
        // Logging out after each test keeps one test's session from carrying into the next login.
        OnconIMCore.getInstance().logout();
    }

    /**
     * Sends one MotionEvent with equal down and event times; x and y are taken in the view's own
     * frame, and meta state is 0.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void bubbleShowsTheConferenceAndSnapsToTheNearerSide() throws Exception {
        SipCallTest.login("bubble");
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        final ConfDragFloatButton bubble = (ConfDragFloatButton) main.findViewById(R.id.conf_float_button);
        assertEquals(View.GONE, bubble.getVisibility());

        CallManager.getInstance().newOutgoingCall("2*room7", "周会");
        await(() -> bubble.getVisibility() == View.VISIBLE);
        // Moving the looper clock 75 seconds should read 01:15, since 75 s is 1 min 15 s.
        ShadowLooper.idleMainLooper(75, TimeUnit.SECONDS);
        final TextView duration = (TextView) bubble.findViewById(R.id.content);
        await(() -> "01:15".equals(duration.getText().toString()));

        View parent = (View) bubble.getParent();
        float startX = bubble.getX();
        touch(bubble, MotionEvent.ACTION_DOWN, startX, 200);
        touch(bubble, MotionEvent.ACTION_MOVE, startX - 100, 200);
        // The release lies one pixel left of the parent's middle, so after a second of animation
        // the bubble must sit at edgeMargin from the left.
        touch(bubble, MotionEvent.ACTION_UP, parent.getWidth() / 2 - 1, 200);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(ConfDragFloatButton.edgeMargin, bubble.getX(), 0.5f);

        touch(bubble, MotionEvent.ACTION_DOWN, 10, 200);
        touch(bubble, MotionEvent.ACTION_UP, parent.getWidth() - 10, 200);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // For the right side the expected x is parent width minus bubble width minus edgeMargin;
        // for example a 1080 parent and 150 bubble give 930 minus the margin.
        assertEquals(parent.getWidth() - bubble.getWidth() - ConfDragFloatButton.edgeMargin, bubble.getX(), 0.5f);
        assertEquals(0.3f, bubble.getAlpha(), 0.01f);
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.action_conf), back.getAction());
        assertEquals("room7", back.getStringExtra("ROOMID"));
        // The press that reopens the conference leaves the call running.
        assertEquals(Call.State.StreamsRunning, CallManager.getCore().getCurrentCall().getState());
    }
}
