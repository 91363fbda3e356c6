/*
 * Tests the chat screen's "+" panel. The helpers open the panel, read each page's labels by
 * building its grid cells, and tap a labelled tile, returning what was started for a result.
 * ConfRoomTest reuses panel and tap. A one-to-one chat shows a single page of local tiles: the
 * location tile's screen returns a GPS fix, and the transfer tile receives the peer. In a group
 * chat, the backend's chat functions for the room type fill the pages, and the web and
 * lucky-packet tiles start screens carrying the group id.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralreno.oncon.im.ChatTest;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.LocInfoActivity;
import com.ralreno.oncon.activity.appcenter.WebAppActivity;
import com.ralreno.oncon.activity.transfer.TransferPersonActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.app.luckypacket.LuckyPacketGroupActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.im.ImServer;
import com.ralreno.oncon.im.Peer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import backend.BackendServer;
import unnamed.ApiUrls;

import static com.ralreno.oncon.sip.SipCallTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the chat's "+" panel: the local menus, the server's business functions, and what each tile starts. */
@RunWith(RobolectricTestRunner.class)
public class ChatPanelTest {

    @Before
    public void server() throws Exception {
        ApiUrls.setServer(BackendServer.get().url());
        // Saves a logged-in account before each test, so the chat screens have a current user.
        AccountData.getInstance().save("13900000401", "", "13900000401", "s1", "u1");
    }

    @After
    public void logout() {
        OnconIMCore.getInstance().logout();
    }

    /** the panel of the chat screen, shown by its "+" button once it is bound */
    public static IMMessageMoreBtnBar panel(Activity chat) throws Exception {
        final IMMessageMoreBtnBar bar = (IMMessageMoreBtnBar) chat.findViewById(R.id.im_more_bar);
        // The pager's adapter is set only once the panel is bound, so the "+" click waits for it.
        await(() -> bar.viewPager.getAdapter() != null);
        chat.findViewById(R.id.im_more).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        return bar;
    }

    /**
     * Cells are built with getView(i, null, grid), so labels can be read even on pages that are
     * not laid out.
     */
    private static ArrayList<String> labels(IMMessageMoreBtnBar bar, int page) {
        GridView grid = (GridView) bar.pageViews.get(page);
        ArrayList<String> labels = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.func_label)).getText()
                    .toString());
        }
        return labels;
    }

    /** taps the tile labelled label on the pager's current page; the started screen and its request code */
    public static ShadowActivity.IntentForResult tap(Activity chat, IMMessageMoreBtnBar bar, String label) {
        int page = bar.viewPager.getCurrentItem();
        GridView grid = (GridView) bar.pageViews.get(page);
        // The label must be on the page currently shown; other pages are not searched.
        int position = labels(bar, page).indexOf(label);
        grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
        return shadowOf(chat).getNextStartedActivityForResult();
    }

    @Test
    public void aPersonsChatOffersTheLocalMenu() throws Exception {
        Activity chat = ChatTest.open("1", "13900000402");
        IMMessageMoreBtnBar bar = panel(chat);
        // A one-to-one chat shows one page of exactly these eight tiles, in this order.
        assertEquals(1, bar.pageViews.size());
        assertEquals("[图片, 拍摄, 视频电话, 位置, 文件, 对讲, 红包, 转账]", labels(bar, 0).toString());

        ShadowActivity.IntentForResult location = tap(chat, bar, "位置");
        assertEquals(LocInfoActivity.class.getName(), location.intent.getComponent().getClassName());
        // The location screen is started for a result with request code 10086.
        assertEquals(10086, location.requestCode);
        // the location screen, as the tap starts it, answers the providers' last fix on confirm
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Activity screen = Robolectric.buildActivity(LocInfoActivity.class, location.intent).setup().get();
        final View confirm = screen.findViewById(R.id.text_button);
        // The confirm button appears only once the fix has been read, so the test polls for it.
        await(() -> confirm.getVisibility() == View.VISIBLE);
        confirm.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result carries the fix's coordinates, compared to within 1e-9.
        assertEquals(39.9, shadowOf(screen).getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(116.4, shadowOf(screen).getResultIntent().getDoubleExtra("longitude", 0), 1e-9);
        assertTrue(screen.isFinishing());

        ShadowActivity.IntentForResult transfer = tap(chat, bar, "转账");
        assertEquals(TransferPersonActivity.class.getName(), transfer.intent.getComponent().getClassName());
        // The transfer screen receives the chat peer's mobile as "data".
        assertEquals("13900000402", transfer.intent.getStringExtra("data"));
    }

    @Test
    public void aGroupsChatOffersTheServersFunctionsOfItsRoomType() throws Exception {
        // Eight web functions and one lucky-packet function, nine in all, are registered for
        // bizcode "100"; they fill two panel pages.
        for (int i = 1; i <= 8; i++) {
            BackendServer.get().apps.addChatFunc(new JSONObject().put("bizcode", "100").put("appid", "biz" + i)
                    .put("app_name", "业务" + i).put("app_type", "web").put("load_url", "http://127.0.0.1/" + i));
        }
        BackendServer.get().apps.addChatFunc(new JSONObject().put("bizcode", "100")
                .put("appid", "yx_appid2019031110062739702").put("app_name", "发红包"));
        // a business's groups, each with its room type, that the user is invited to
        String me = ImServer.login("panel");
        Peer business = new Peer("biz");
        business.roomType = SIXmppGroupInfo.roomType_1;
        business.createGroup("room" + me, "业务群", me);
        business.roomType = SIXmppGroupInfo.roomType_2;
        business.createGroup("other" + me, "业务群", me);
        // The chats are opened only after both groups have reached the local database.
        await(() -> IMDataDB.getInstance().getGroupById("room" + me) != null
                && IMDataDB.getInstance().getGroupById("other" + me) != null);
        business.close();
        Activity chat = ChatTest.open("2", "room" + me);
        IMMessageMoreBtnBar bar = panel(chat);
        assertEquals(2, bar.pageViews.size());
        assertEquals("业务1", labels(bar, 0).get(0));

        tap(chat, bar, "业务3");
        Intent web = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
        // A web function starts WebAppActivity with a PersonAppData extra holding its app id and
        // the current group id.
        PersonAppData app = (PersonAppData) web.getSerializableExtra("app");
        assertEquals("biz3", app.app_id);
        assertEquals("room" + me, app.groupId);

        // The lucky-packet tile is on the second page, so the pager is moved before tapping.
        bar.viewPager.setCurrentItem(1);
        ShadowActivity.IntentForResult packet = tap(chat, bar, "发红包");
        assertEquals(LuckyPacketGroupActivity.class.getName(), packet.intent.getComponent().getClassName());
        // The lucky-packet screen is started for a result with request code 200200, and the group
        // id is passed as "data".
        assertEquals(200200, packet.requestCode);
        assertEquals("room" + me, packet.intent.getStringExtra("data"));

        Activity other = ChatTest.open("2", "other" + me);
        // The room of the other type shows the local tiles, including the 视频会议 tile that
        // ConfRoomTest taps.
        assertTrue(labels(panel(other), 0).containsAll(java.util.Arrays.asList("图片", "位置", "文件", "视频会议")));
    }
}
