/*
 * Opens a group chat as its owner or as a plain member and checks the member management and member
 * removal screens, with group state on a live XMPP server. The owner test makes the group through
 * the app's own group manager and reaches the members screen from the chat title bar. It then
 * filters that list with the search bar and removes one member. The removal is checked in the
 * local contact store, on the server as a peer sees it, and in the members list still open. The
 * member test has a peer own the group and checks that the remove button is hidden while the
 * members screen still opens.
 */
package com.ralreno.oncon.im;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.app.im.ui.IMGroupMemDelActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMemMngActivity;
import com.ralreno.oncon.widget.SearchBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import unnamed.ConfServiceManager;
import unnamed.ContactManager2;

import static com.ralreno.oncon.im.IMGroupListTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: a group's owners and members with the side index and search; removing a member through the server. */
@RunWith(RobolectricTestRunner.class)
public class IMGroupMembersTest {

    @After
    public void logout() {
        OnconIMCore.getInstance().logout();
    }

    /**
     * Inflates a fresh row with no recycled view, so the name follows the adapter's current
     * filter.
     */
    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.member_name)).getText()
                .toString();
    }

    /**
     * The clicked row view is thrown away afterwards, so any selection the screen later shows must
     * be held outside that view.
     */
    private static void check(ListView list, int position) {
        ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.member_check)).performClick();
    }

    @Test
    public void ownerSeesMembersAndRemovesOne() throws Exception {
        String me = ImServer.login("own");
        Peer zoe = new Peer("zoe");
        Peer bob = new Peer("bob");
        // createGroup returns the new group's id; the logged-in user makes it, with zoe and bob as
        // members.
        String groupId = ConfServiceManager.getInstance().getGroupManager()
                .createGroup("研发", Arrays.asList(zoe.name, bob.name));
        Activity chat = ChatTest.open("2", groupId);
        chat.findViewById(R.id.common_title_TV_right).performClick();
        // The members screen is built from the intent that the chat's title button started.
        IMGroupMemMngActivity members = Robolectric.buildActivity(IMGroupMemMngActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) members.findViewById(R.id.friend_LV);
        // The adapter is set later, so the null check comes first. Three rows are expected: the
        // owner with the owner suffix, then bob, then zoe.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals(me + "（群主）", name(list, 0));
        assertEquals(bob.name, name(list, 1));
        assertEquals(zoe.name, name(list, 2));
        SearchBar search = (SearchBar) members.findViewById(R.id.search_bar);
        // A search action with "zoe" narrows the list to one row. Clearing the text alone, with no
        // new search action, brings back all three rows.
        search.searchEdit.setText("zoe");
        search.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(zoe.name, name(list, 0));
        search.searchEdit.setText("");
        await(() -> list.getAdapter().getCount() == 3);

        // The chat's remove-member button opens the removal screen with the same three people.
        chat.findViewById(R.id.group_remove_member).performClick();
        final IMGroupMemDelActivity remove = Robolectric.buildActivity(IMGroupMemDelActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        final ListView delList = (ListView) remove.findViewById(R.id.friend_LV);
        await(() -> delList.getAdapter() != null && delList.getAdapter().getCount() == 3);
        // Confirming with nobody checked only shows the prompt toast. Checking row 1, bob, puts a
        // count of one into the title button's text.
        remove.findViewById(R.id.common_title_TV_right).performClick();
        assertEquals("请至少选择一人", ShadowToast.getTextOfLatestToast());
        check(delList, 1);
        assertEquals("删除(1)", ((TextView) remove.findViewById(R.id.common_title_TV_right)).getText().toString());
        remove.findViewById(R.id.common_title_TV_right).performClick();
        // The second confirm removes bob through the server, finishes the screen and shows the
        // success toast.
        await(remove::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // The removal shows in three places: the local store keeps only zoe, zoe's server view of
        // the room lists one member, and the earlier members screen drops to two rows.
        assertEquals(Arrays.asList(zoe.name), ContactManager2.getInstance().getGroup(groupId).members);
        assertEquals(1, zoe.group(groupId).getMembers().size());
        await(() -> list.getAdapter().getCount() == 2);
        zoe.close();
        bob.close();
    }

    @Test
    public void aMemberCannotRemoveOthers() throws Exception {
        String me = ImServer.login("mem");
        Peer boss = new Peer("boss");
        Peer eve = new Peer("eve");
        // boss owns the room and invites me and eve; the wait lasts until the app's store holds it
        // with two members.
        boss.createGroup("grp" + me, "小组", me, eve.name);
        await(() -> ContactManager2.getInstance().getGroup("grp" + me) != null
                && ContactManager2.getInstance().getGroup("grp" + me).members.size() == 2);

        Activity chat = ChatTest.open("2", "grp" + me);
        // For a plain member the remove button is hidden, but the title button still opens the
        // members screen.
        assertFalse(chat.findViewById(R.id.group_remove_member).isShown());
        chat.findViewById(R.id.common_title_TV_right).performClick();
        assertEquals(IMGroupMemMngActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        boss.close();
        eve.close();
    }
}
