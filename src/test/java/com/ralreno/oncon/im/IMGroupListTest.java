/*
 * Drives the group list screen under Robolectric against a live XMPP server. In the first test,
 * peers on plain Smack connections create, grow, rename and leave rooms, and the test polls until
 * the list adapter shows each change. The second test goes through the create-group screen, then
 * checks on the server, through a peer's view of the room, who owns it and who is a member. The
 * static await helper is also used by the other test classes here. Each test must assign
 * screenController, since the @After step destroys it before logging out.
 */
package com.ralreno.oncon.im;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.CreateGroupActivity;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.app.im.ui.IMGroupListActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;

import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import unnamed.ContactManager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the group list, kept live by the group manager; open a group; create one. */
@RunWith(RobolectricTestRunner.class)
public class IMGroupListTest {

    /** the list screen; destroyed after each test so that it hears no later test's groups */
    private ActivityController<IMGroupListActivity> screenController;

    /**
     * Destroys the screen before the IM logout, so the screen is gone before the logout runs.
     */
    @After
    public void logout() {
        screenController.destroy();
        OnconIMCore.getInstance().logout();
    }

    /**
     * Calls done every 20 ms for up to 10 seconds and fails with "timed out" after that. After
     * each false result it idles the main looper, so work posted to the UI thread from connection
     * threads runs before the next check. A condition that is already true returns at once,
     * without idling.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Builds a fresh row from the adapter with no recycled view and reads one TextView from it, so
     * the text follows the adapter's current data even when the ListView has done no layout.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void theListFollowsTheServersGroupChanges() throws Exception {
        // Group ids below append this fresh account name, so each run gets a room name of its own
        // on the shared server.
        String me = ImServer.login("gl");
        Peer boss = new Peer("boss");
        Peer carl = new Peer("carl");
        // setup() takes the activity through create, start and resume; the list must be empty
        // before any group exists.
        screenController = Robolectric.buildActivity(IMGroupListActivity.class).setup();
        IMGroupListActivity screen = screenController.get();
        final ListView list = (ListView) screen.findViewById(R.id.im_group_list_LV);
        assertEquals(0, list.getAdapter().getCount());

        // boss owns the room and invites me; the app learns of it only from the server, hence the
        // wait for one row.
        MultiUserChat team = boss.createGroup("team" + me, "项目组", me);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("项目组", row(list, 0, R.id.group_name));
        // The count label covers two people: the owner boss and the invited me.
        assertEquals("2人", row(list, 0, R.id.group_count));

        // Granting carl membership on the server must raise the label to three, with no action in
        // the app.
        team.grantMembership(Peer.jid(carl.name));
        await(() -> "3人".equals(row(list, 0, R.id.group_count)));
        boss.configure(team, "muc#roomconfig_roomname", "新项目组");
        await(() -> "新项目组".equals(row(list, 0, R.id.group_name)));

        // Clicking the row starts the group chat screen with the group id in the "data" extra.
        shadowOf(list).performItemClick(0);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(IMGroupMessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("team" + me, chat.getStringExtra("data"));

        // Revoking me's membership on the server must remove the group from the screen and from
        // the group manager.
        team.revokeMembership(Peer.jid(me));
        // the screen drops the row on the connection thread, then redraws through its handler: no layout meanwhile
        for (long end = System.currentTimeMillis() + 10000; list.getAdapter().getCount() > 0; Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        // Once the adapter count reaches zero, one idle runs the redraw the handler posted; the
        // manager's group list must then be empty too.
        ShadowLooper.idleMainLooper();
        assertEquals(0, ContactManager2.getInstance().getGroups().size());
        boss.close();
        carl.close();
    }

    @Test
    public void aCreatedGroupIsOwnedByTheUserAndListed() throws Exception {
        String me = ImServer.login("cg");
        Peer ann = new Peer("ann");
        screenController = Robolectric.buildActivity(IMGroupListActivity.class).setup();
        IMGroupListActivity screen = screenController.get();
        final ListView list = (ListView) screen.findViewById(R.id.im_group_list_LV);
        // The title bar's right-hand view opens the create screen.
        screen.findViewById(R.id.common_title_TV_right).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreateGroupActivity.class.getName(), next.getComponent().getClassName());

        // Builds the create screen from the very intent the list started, so it gets the extras
        // the app passes.
        final CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, next).setup().get();
        // With the name and members fields still empty, a click must leave the screen open.
        create.findViewById(R.id.create_group_button).performClick();
        assertTrue(!create.isFinishing());
        ((EditText) create.findViewById(R.id.create_group_name)).setText("周会");
        ((EditText) create.findViewById(R.id.create_group_members)).setText(ann.name);
        // With a title and ann as the only member, the screen finishes once the group is made;
        // await polls isFinishing.
        create.findViewById(R.id.create_group_button).performClick();
        await(create::isFinishing);

        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("周会", row(list, 0, R.id.group_name));
        // The id is read from the app's group list; ann then queries that room on the server and
        // must see me as the owner and herself as the one member, compared by localpart.
        String groupId = ContactManager2.getInstance().getGroups().get(0).groupid;
        Affiliate owner = ann.group(groupId).getOwners().get(0);
        assertEquals(me, owner.getJid().getLocalpartOrNull().toString());
        assertEquals(ann.name, ann.group(groupId).getMembers().get(0).getJid().getLocalpartOrNull().toString());
        ann.close();
    }
}
