/*
 * Exercises the conference screen end to end against the backend server. Helper peers join the
 * room over SIP and publish before the user enters. The user then opens the conference from a
 * group chat's "+" panel, which checks that the panel's intent resolves to the conference screen.
 * One test checks membership, tiles, playback and hang-up. The other opens the live-member picker
 * from a tile, checks its indexed and searched rows, and feeds the pick back through a new intent
 * to see the two members swap places. Every peer is collected so that it is closed after the test.
 */
package com.ralreno.oncon.app.conf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.im.ChatTest;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.app.im.ui.common.ChatPanelTest;
import com.ralreno.oncon.widget.SearchBar;
import com.ralreno.oncon.sip.SipCallTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import unnamed.ApiUrls;
import unnamed.CallManager;
import unnamed.ConfMember;

import static com.ralreno.oncon.sip.SipCallTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5: the conference room: joining its call, its members and live grid, publishing the camera, hanging up. Job 6:
 * the live-member picker, A-Z indexed and searchable; the picked member and the one whose tile opened it change places.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfRoomTest {

    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Filled by peer(); its size also sets how many members join() waits for, because the user is
     * always one more.
     */
    final List<ConfPeer> peers = new ArrayList<ConfPeer>();

    ActivityController<ConfActivity> controller;

    @Before
    public void server() throws Exception {
        ApiUrls.setServer(BackendServer.get().url());
    }

    @After
    public void logout() throws Exception {
        // The controller is still null when a test fails before join() builds the screen.
        if (controller != null) {
            controller.destroy();
        }
        for (ConfPeer peer : peers) {
            peer.close();
        }
        OnconIMCore.getInstance().logout();
    }

    /** a member already in the room and publishing */
    ConfPeer peer(String mobile, String room) throws Exception {
        final ConfPeer peer = new ConfPeer(mobile);
        peers.add(peer);
        peer.join(room);
        // Publishing waits until the peer's call streams are running, so the room already holds
        // the peer when the stream arrives.
        await(() -> peer.call.getState() == Call.State.StreamsRunning);
        peer.publish(room);
        return peer;
    }

    /** the user joins the room from its group chat's "+" panel and publishes once the conference screen is up */
    ConfActivity join(String room) throws Exception {
        SIXmppGroupInfo group = new SIXmppGroupInfo();
        group.groupid = room;
        group.name = "周会";
        group.roomtype = SIXmppGroupInfo.roomType_2;
        // The group is stored with room type 2, whose chat panel carries the video-conference tile
        // tapped next.
        IMDataDB.getInstance().group_insertGroup(group);
        Activity chat = ChatTest.open("2", room);
        ChatPanelTest.tap(chat, ChatPanelTest.panel(chat), "视频会议");
        // The intent is taken from the application's queue and resolved through the package
        // manager, which proves it maps to ConfActivity without naming the class directly.
        Intent open = shadowOf(app).getNextStartedActivity();
        ResolveInfo target = app.getPackageManager().resolveActivity(open, 0);
        assertEquals(ConfActivity.class.getName(), target.activityInfo.name);
        controller = Robolectric.buildActivity(ConfActivity.class, open).setup();
        final ConfActivity screen = controller.get();
        // All peers plus the user must be listed, e.g. one peer gives 2, before the live list is
        // checked.
        await(() -> screen.conf.members.size() == peers.size() + 1);
        // Idling the main looper for a second lets delayed posts run before the live list is
        // polled.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> screen.conf.liveList.size() == peers.size() + 1);
        return screen;
    }

    /**
     * Linear scan by mobile; -1 when no member has it. Tests compare these indexes to check order
     * and to pick tiles.
     */
    static int indexOf(List<? extends ConfMember> members, String mobile) {
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).mobile.equals(mobile)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void joinsTheRoomPublishesAndPlaysTheOthers() throws Exception {
        String me = SipCallTest.login("conf");
        String room = "r" + me;
        ConfPeer zoe = peer("13900000011", room);
        final ConfActivity screen = join(room);

        assertEquals(2, screen.membersPanel.getAdapter().getItemCount());
        // The user's own member status is "1" while in the room; after hang-up the server reports
        // "2".
        assertEquals("1", screen.conf.members.get(indexOf(screen.conf.members, me)).status);
        assertEquals(View.VISIBLE, screen.videoPanelLayout.getVisibility());
        assertEquals(View.GONE, screen.voicePanelView.getVisibility());
        assertEquals(View.VISIBLE, screen.cameraView.getVisibility());
        // Video tiles are indexed like the member list, so a member's index picks its tile.
        final VideoView zoeTile = screen.videoPanel.videoViews.get(indexOf(screen.conf.members, zoe.mobile));
        assertEquals(zoe.mobile, zoeTile.mobile);
        await(() -> zoeTile.isPlaying());
        assertTrue(indexOf(screen.conf.liveList, me) >= 0);

        screen.controlPanel.hangUpButton.performClick();
        // Hanging up must both finish the screen and leave no call at the call manager.
        await(() -> screen.isFinishing() && CallManager.getCallsCount() == 0);
        await(() -> "2".equals(BackendServer.get().confs.status(room, me)));
    }

    /**
     * Needs the row laid out: findViewHolderForAdapterPosition returns null for rows not bound
     * yet.
     */
    private static String row(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.member_name))
                .getText().toString();
    }

    /**
     * Storing a received one-to-one message under the mobile gives that mobile a display name,
     * which the picker shows instead of the number.
     */
    private static void named(String mobile, String name) {
        SIXmppMessage m = new SIXmppMessage();
        m.id = "m" + mobile;
        m.time = System.currentTimeMillis();
        m.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
        IMDataDB.getInstance().insertMessage(mobile, name, m, SIXmppThreadInfo.Type.P2P);
    }

    @Test
    public void livePickerIndexesSearchesAndPutsThePickInTheGrid() throws Exception {
        String me = SipCallTest.login("live");
        String room = "r" + me;
        ConfPeer zhang = peer("13900000021", room);
        ConfPeer li = peer("13900000022", room);
        named(zhang.mobile, "张三");
        named(li.mobile, "李四Lee");
        final ConfActivity screen = join(room);
        // Members are listed in the order the peers joined, so the second peer starts after the
        // first.
        assertTrue(indexOf(screen.conf.members, zhang.mobile) < indexOf(screen.conf.members, li.mobile));

        // A long press on a tile opens the picker for that tile's member, who later appears as
        // "from".
        screen.videoPanel.videoViews.get(indexOf(screen.conf.members, li.mobile)).performLongClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        final ConfLiveListActivity picker = Robolectric.buildActivity(ConfLiveListActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) ((ViewGroup) picker.findViewById(R.id.indexableLayout)).getChildAt(0);
        // Five rows: two letter headers, each followed by its members. The user's own number,
        // which has no stored name, sits after the L entry.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("L", "李四Lee", me, "Z", "张三"),
                Arrays.asList(row(list, 0), row(list, 1), row(list, 2), row(list, 3), row(list, 4)));

        SearchBar search = (SearchBar) picker.findViewById(R.id.search_bar);
        final RecyclerView found = (RecyclerView) picker.findViewById(R.id.recy);
        search.searchEdit.setText("Lee");
        // The search list is filled asynchronously, so the test polls until it holds one row.
        await(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        ShadowLooper.idleMainLooper();
        assertEquals("李四Lee", row(found, 0));
        search.searchEdit.setText("zh");
        // Changing the query to "zh" must leave only the member named 张三 as the single row.
        await(() -> found.findViewHolderForAdapterPosition(0) != null && row(found, 0).equals("张三"));
        assertEquals(1, found.getAdapter().getItemCount());
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent pick = shadowOf(picker).getNextStartedActivity();
        // The result names the member whose tile opened the picker as "from" and the picked member
        // as "to"; picking also finishes the picker.
        assertEquals(li.mobile, pick.getStringExtra("from"));
        assertEquals(zhang.mobile, pick.getStringExtra("to"));
        assertTrue(picker.isFinishing());

        // Delivering the pick as a new intent and cycling pause and resume lets the screen apply
        // it; afterwards the two members have swapped order.
        controller.newIntent(pick).pause().resume();
        await(() -> indexOf(screen.conf.members, li.mobile) < indexOf(screen.conf.members, zhang.mobile));
    }
}
