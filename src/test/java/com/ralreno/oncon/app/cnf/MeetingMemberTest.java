/*
 * Drives the host's screen for one member of an instant meeting and checks each action both on the
 * screen and at the backend server. The test logs in, starts a meeting with one invitee at the
 * server, waits until the meeting manager knows it, and only then opens the screen for that
 * invitee. Mute, hang-up with call-again, adding a contact through the picker, and removal then
 * run in that order. Each step starts from the member state that the step before it left behind.
 */
package com.ralreno.oncon.app.cnf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.app.cnf.ui.MeetingMemberActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.data.db.LinkManHelper;
import com.ralreno.oncon.sip.SipCallTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import unnamed.ApiUrls;
import unnamed.MeetingManager;

import static com.ralreno.oncon.sip.SipCallTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the host's screen of an instant meeting's member: mute, call again, add from the contacts, remove. */
@RunWith(RobolectricTestRunner.class)
public class MeetingMemberTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The API client is pointed at the shared backend server before any login, so requests sent
     * while logging in also reach it.
     */
    @Before
    public void server() throws Exception {
        ApiUrls.setServer(BackendServer.get().url());
    }

    @After
    public void logout() {
        // Logging out and tearing Glide down after each test keeps session and image-loader state
        // from reaching the next test.
        OnconIMCore.getInstance().logout();
        Glide.tearDown();
    }

    @Test
    public void hostMutesCallsAgainAddsAndRemoves() throws Exception {
        final String me = SipCallTest.login("host");
        final String bob = "13900000031";
        final String carl = "13900000032";
        final BackendServer server = BackendServer.get();
        final String id = server.confs.startMeeting(me, bob);
        // The screen is built only after the meeting is known locally, since it is opened by the
        // meeting id and member id extras alone.
        await(() -> MeetingManager.getInstance().getMeeting(id) != null);

        final MeetingMemberActivity screen = Robolectric.buildActivity(MeetingMemberActivity.class,
                new Intent(app, MeetingMemberActivity.class).putExtra("confid", id).putExtra("memberid", bob)).setup().get();
        final View mute = screen.findViewById(R.id.mute_ll);
        final View call = screen.findViewById(R.id.call_ll);
        assertEquals(bob, ((TextView) screen.findViewById(R.id.mem_op).findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, mute.getVisibility());
        // While the invitee is in the call, mute is offered and call-again is hidden; the two swap
        // once the server hangs the member up.
        assertEquals(View.GONE, call.getVisibility());
        mute.performClick();
        // Both sides must agree: the server's second field for the member reads "1", and the local
        // member reports muted.
        await(() -> "1".equals(server.confs.meetingMember(id, bob)[1])
                && MeetingManager.getInstance().getMeeting(id).getMember(bob).isMuted());

        server.confs.hangUp(id, bob);
        await(() -> call.getVisibility() == View.VISIBLE && mute.getVisibility() == View.GONE);
        call.performClick();
        // After call-again, mute is back on screen and the server's first field for the member
        // reads "0" again.
        await(() -> mute.getVisibility() == View.VISIBLE && "0".equals(server.confs.meetingMember(id, bob)[0]));

        LinkManFriend friend = new LinkManFriend();
        friend.id = "f1";
        friend.mobile = carl;
        friend.remark = "Carl";
        // The contact is stored under the logged-in user's name, so the contact picker lists it as
        // its first row.
        new LinkManHelper(AccountData.getInstance().getUsername()).add(friend);
        GridView grid = (GridView) screen.findViewById(R.id.members_grid);
        // Three cells: the host, the invitee, and a third at position 2 whose click opens the
        // contact picker; adding the contact makes it four.
        assertEquals(3, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(2);
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContactMsgCenterActivity.class.getName(), add.getComponent().getClassName());
        ContactMsgCenterActivity picker = Robolectric.buildActivity(ContactMsgCenterActivity.class, add).setup().get();
        ((ListView) picker.findViewById(R.id.contact_list)).setItemChecked(0, true);
        picker.findViewById(R.id.contact_confirm).performClick();
        await(() -> server.confs.meetingMember(id, carl) != null && grid.getAdapter().getCount() == 4);

        screen.findViewById(R.id.del_ll).performClick();
        // Removing the member finishes the screen, and afterwards the server returns no entry for
        // that member.
        await(screen::isFinishing);
        assertTrue(server.confs.meetingMember(id, bob) == null);
    }
}
