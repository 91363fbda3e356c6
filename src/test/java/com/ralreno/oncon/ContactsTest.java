/*
 * Robolectric tests of the contacts tab, the contact search dialog, the contact detail screen and
 * the contact manager, run against the test backend with the API pointed at it before each test.
 * Two static helpers are also used by other tests: account() stores a login and seeds the backend
 * with that account's friends, and contactsTab() opens the tab and waits until its list has rows.
 * Each test logs in as a different account, so friends seeded or changed in one are not in
 * another's list. Backend replies are awaited with LoginTest.await, and the checks cover both what
 * screens show and what the backend now stores.
 */
package com.ralreno.oncon;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.activity.AddLinkmanActivity;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.LinkmanDetailActivity;
import com.ralreno.oncon.data.LinkManFriend;
import com.ralreno.oncon.activity.LinkManFragment;
import com.ralreno.oncon.activity.LinkmanSearchDialog;
import com.ralreno.oncon.activity.SearchAddLinkmanActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.SideIndexBar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import unnamed.ApiUrls;
import unnamed.BroadcastHelper;
import unnamed.ContactManager3;
import unnamed.NavigationBarUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Before
    public void server() throws Exception {
        ApiUrls.setServer(BackendServer.get().url());
    }

    /** logs account in as stored, with the friends name/mobile pairs on the server */
    static void account(String mobile, String... friends) throws Exception {
        // The same mobile fills the first and third fields of the saved login, and the other
        // fields are fixed values.
        AccountData.getInstance().save(mobile, "", mobile, "session", "uuid");
        // friends holds name, mobile pairs, while addFriend takes the friend's mobile before the
        // name. So ("A", "1") adds mobile 1 named A, and an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < friends.length; i += 2) {
            BackendServer.get().friends.addFriend(mobile, friends[i + 1], friends[i]);
        }
    }

    static LinkManFragment contactsTab(FragmentMainActivity main) throws Exception {
        // The tab's fragment is not there right after the click, so its tag is awaited before it
        // is looked up.
        main.findViewById(R.id.tab_contacts).performClick();
        String tag = LinkManFragment.class.getName();
        LoginTest.await(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(tag);
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.lm_link_man_recyclerview);
        // Rows in the list show that the friend reply has been displayed, so callers must seed at
        // least one friend or this wait times out.
        LoginTest.await(() -> list.getAdapter().getItemCount() > 0);
        return (LinkManFragment) tab;
    }

    @Test
    public void contactsTabListsFriendsInSectionsAndTheIndexBarJumps() throws Exception {
        String[] friends = new String[60];
        // The 60 slots hold 30 pairs: 26 names made of a letter from z down to a plus a fixed
        // character, where i = 0 gives z with mobile 13700001000 and i = 25 gives a with
        // 13700001025, then four more below.
        for (int i = 0; i < 26; i++) {
            friends[2 * i] = (char) ('z' - i) + "友";
            friends[2 * i + 1] = "1370000" + (1000 + i);
        }
        friends[52] = "张三";
        friends[53] = "13600000001";
        friends[54] = "李四";
        friends[55] = "13600000002";
        friends[56] = "123";
        friends[57] = "13600000003";
        // A friend with an empty name is seeded as an edge case.
        friends[58] = "";
        friends[59] = "13600000004";
        account("13510000001", friends);
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        LinkManFragment tab = contactsTab(main);

        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.lm_link_man_recyclerview);
        // The adapter reports 30 rows for the 30 seeded friends.
        assertEquals(30, list.getAdapter().getItemCount());
        TextView first = (TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.lm_item_name);
        // The all-digit name is expected first, ahead of the letter sections.
        assertEquals("123", first.getText().toString());

        SideIndexBar bar = (SideIndexBar) tab.getView().findViewById(R.id.lm_side_index_bar);
        long t = SystemClock.uptimeMillis();
        // The touch y is 12.5/27 of the bar's height less the navigation bar, which is the middle
        // of slot 12 when counting 27 equal slots from 0. The checks below expect that slot to be
        // L.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10,
                (bar.getHeight() - NavigationBarUtil.getNavigationBarHeight(main)) * 12.5f / 27, 0));
        // The looper is idled once, so the work the touch queued runs before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals("L", ((TextView) tab.getView().findViewById(R.id.lm_overlay)).getText().toString());
        // After the jump, the first visible row must be the L friend, which shows that the list
        // scrolled to that section.
        int top = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        TextView topName = (TextView) list.getLayoutManager().findViewByPosition(top).findViewById(R.id.lm_item_name);
        assertEquals("l友", topName.getText().toString());

        // The title's right button is expected to open the screen for finding and adding a
        // contact.
        tab.getView().findViewById(R.id.common_title_TV_right).performClick();
        assertEquals(SearchAddLinkmanActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchRefusesAnEmptyKeywordAndFindsFriendsLocally() throws Exception {
        // Two friends are seeded, so the empty-keyword case, with no results, differs from the
        // one-hit case.
        account("13510000002", "张三", "13600000011", "李四", "13600000012");
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        LinkManFragment tab = contactsTab(main);
        tab.getView().findViewById(R.id.lm_linkman_search).performClick();
        // Idling lets the dialog's fragment transaction commit before the dialog is looked up by
        // its tag.
        ShadowLooper.idleMainLooper();
        LinkmanSearchDialog dialog = (LinkmanSearchDialog) tab.getChildFragmentManager()
                .findFragmentByTag("LinkmanSearchDialog");
        EditText box = (EditText) dialog.getView().findViewById(R.id.lm_search_box);
        RecyclerView results = (RecyclerView) dialog.getView().findViewById(R.id.linkman_Search_Result);

        // A keyword of only spaces counts as empty: a toast asks for a keyword and the results
        // stay empty.
        box.setText("  ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        assertEquals(0, results.getAdapter().getItemCount());

        box.setText("张");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Matching is local and immediate, so the count is read right after the action with no
        // await.
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals(LinearLayoutManager.VERTICAL, ((LinearLayoutManager) results.getLayoutManager()).getOrientation());

        // Clear empties the box and also hides the clear button itself.
        dialog.getView().findViewById(R.id.lm_clear_all).performClick();
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.lm_clear_all).getVisibility());
        // Cancel removes the dialog, and once the looper runs, its tag is gone from the child
        // manager.
        dialog.getView().findViewById(R.id.lm_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(tab.getChildFragmentManager().findFragmentByTag("LinkmanSearchDialog"));
    }

    @Test
    public void contactDetailEditsTheRemarkAndRemovesAddsAndRemovesTheFriend() throws Exception {
        account("13510000003", "王五", "13600000021");
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) contactsTab(main).getView().findViewById(R.id.lm_link_man_recyclerview);
        // The only friend is row 0, and the click starts the detail screen, which is built here
        // from the intent it started.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        LinkmanDetailActivity detail = Robolectric.buildActivity(LinkmanDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("王五", ((TextView) detail.findViewById(R.id.detail_name)).getText().toString());

        // The remark is edited on a separate screen, and because Robolectric delivers no results
        // itself, its result intent is handed to the detail screen by hand.
        detail.findViewById(R.id.detail_edit).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        AddLinkmanActivity remark = Robolectric.buildActivity(AddLinkmanActivity.class, edit).setup().get();
        ((EditText) remark.findViewById(R.id.add_linkman_remark)).setText("老王");
        remark.findViewById(R.id.add_linkman_save).performClick();
        LoginTest.await(remark::isFinishing);
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
        assertEquals("老王", ((TextView) detail.findViewById(R.id.detail_name)).getText().toString());
        // The new remark must also be on the backend's stored friend, not only on screen.
        assertEquals("老王", BackendServer.get().friends.friends("13510000003").get(0).getString("remark"));

        // A one-element array lets the anonymous receiver count broadcasts, and each toggle below
        // is awaited by its expected count.
        final int[] changes = new int[1];
        BroadcastHelper.registerReceiver(main, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes[0]++;
            }
        }, new IntentFilter("ONCON_TOPCONTACT_CHANGEED"));
        // The same button toggles. The seeded friend starts as a top contact, so the first click
        // removes it from the backend's list.
        detail.findViewById(R.id.friend_detail_add_Top_contact).performClick();
        LoginTest.await(() -> changes[0] == 1);
        assertEquals("已取消常用联系人", ShadowToast.getTextOfLatestToast());
        assertTrue(BackendServer.get().friends.friends("13510000003").isEmpty());

        // The second click adds the friend back, keeping its mobile and the edited remark.
        detail.findViewById(R.id.friend_detail_add_Top_contact).performClick();
        LoginTest.await(() -> changes[0] == 2);
        assertEquals("已设为常用联系人", ShadowToast.getTextOfLatestToast());
        JSONObject added = BackendServer.get().friends.friends("13510000003").get(0);
        assertEquals("13600000021", added.getString("mobile"));
        assertEquals("老王", added.getString("remark"));

        // The third click removes the friend again, and the count of 3 shows that each toggle sent
        // its own broadcast.
        detail.findViewById(R.id.friend_detail_add_Top_contact).performClick();
        LoginTest.await(() -> changes[0] == 3);
        assertTrue(BackendServer.get().friends.friends("13510000003").isEmpty());

        // The friend is no longer stored on the backend, yet chat still opens the message list
        // with its mobile.
        detail.findViewById(R.id.friend_detail_TV_ChatOrInvite).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.ralreno.oncon.app.im.ui.IMMessageListActivity", chat.getComponent().getClassName());
        assertEquals("13600000021", chat.getStringExtra("data"));
    }

    @Test
    public void contactManagerTellsItsListenersOfEachChange() throws Exception {
        account("13510000004", "甲", "13600000031");
        // A bare started Activity is the only context the manager gets here.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ContactManager3 manager = new ContactManager3(screen);
        final List<String> events = new ArrayList<String>();
        // Each callback appends a short line, so the order and content of every event are compared
        // at once at the end.
        ContactManager3.FriendListener listener = new ContactManager3.FriendListener() {
            public void onFriendsLoaded(List<LinkManFriend> friends) {
                events.add("loaded " + (friends == null ? null : friends.size()));
            }

            public void onFriendAdded(LinkManFriend friend) {
                events.add("added " + friend.remark + " " + friend.id);
            }

            public void onFriendDeleted(LinkManFriend friend) {
                events.add("deleted " + friend.remark);
            }

            public void onFriendUpdated(LinkManFriend friend) {
                events.add("updated " + friend.remark + " " + friend.pinyin);
            }
        };
        // Listeners are registered statically, so removing this one in finally keeps it from
        // getting events in later tests.
        ContactManager3.addListener(listener);
        try {
            // The first load reports the single seeded friend.
            manager.loadFriends(false, false);
            LoginTest.await(() -> events.size() == 1);
            // A second friend is added directly on the backend. The expected events show the load
            // with a false second argument still reporting 1, and the load with true reporting 2.
            BackendServer.get().friends.addFriend("13510000004", "13600000032", "乙");
            manager.loadFriends(false, false);
            manager.loadFriends(false, true);
            LoginTest.await(() -> events.size() == 3);

            // There is one flag per asynchronous call, each set by that call's success callback
            // and awaited before the next call.
            final boolean[] done = new boolean[3];
            manager.addFriend("13600000033", "丙", success -> done[0] = success);
            LoginTest.await(() -> done[0]);
            // The added friend's id is read from the manager's own list after the add, then used
            // for the update and the delete.
            String id = manager.findFriendByMobile("13600000033").id;
            manager.updateRemark(id, "丁", success -> done[1] = success);
            LoginTest.await(() -> done[1]);
            manager.deleteFriend(id, success -> done[2] = success);
            LoginTest.await(() -> done[2]);

            // The update event carries the pinyin computed from the new remark, given literally as
            // ding.
            assertEquals(Arrays.asList("loaded 1", "loaded 1", "loaded 2", "added 丙 " + id, "updated 丁 ding",
                    "deleted 丁"), events);
            // After deletion the manager no longer finds the mobile, and the backend keeps just
            // the two earlier friends.
            assertNull(manager.findFriendByMobile("13600000033"));
            assertEquals(2, BackendServer.get().friends.friends("13510000004").size());
        } finally {
            ContactManager3.removeListener(listener);
        }
    }
}
