/*
 * Tests the main screen's "me" tab (MoreFragment) against BackendServer. openTab builds
 * FragmentMainActivity, switches to the tab and waits for the nickname load to finish. rows and
 * tap turn the tab's list into names and click rows by name; the mall and gesture-lock tests reuse
 * them. The tests cover the sections merged from built-in and server items, the cached list,
 * navigation to settings, the web portal and the profile screen, the share intent, sub-app details
 * kept per section, and the built-in fallback. AppConstants.moreAppListEnabled is static, so the
 * @After hook sets it back to true and a test that turns it off cannot affect the next.
 */
package com.ralreno.oncon.me;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.MoreFragment;
import com.ralreno.oncon.activity.SelfInfoActivity;
import com.ralreno.oncon.activity.SettingActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.data.MoreCustomBean;
import com.ralreno.oncon.data.PersonAppData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.ProfileService;
import unnamed.AppConstants;
import unnamed.SectionHeader;
import unnamed.SkinLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab of the main screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /**
     * Set by openTab; callers pass it to Me.started to find the intents the main screen launched.
     */
    FragmentMainActivity main;

    @After
    public void switches() {
        AppConstants.moreAppListEnabled = true;
    }

    /**
     * the main screen with the "me" tab shown, once its nickname came from the server (so that no answer of it
     * reaches a later test)
     */
    View openTab() throws Exception {
        main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        ShadowLooper.idleMainLooper();
        // The fragment is found under its class name as tag.
        View tab = main.getSupportFragmentManager().findFragmentByTag(MoreFragment.class.getName()).getView();
        final TextView nickname = (TextView) tab.findViewById(R.id.nickname_v);
        // Done only when the nickname is neither empty nor the loading text.
        Me.await(() -> nickname.length() > 0 && !main.getString(R.string.loading).equals(nickname.getText().toString()));
        return tab;
    }

    /** the list's rows: "#" for a section's head, else the app's name */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // A null adapter gives an empty list; the adapter is read again on every pass.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Any item that is not a SectionHeader is cast to PersonAppData, so another item type
            // would throw ClassCastException.
            rows.add(item instanceof SectionHeader ? "#" : ((PersonAppData) item).app_name);
        }
        return rows;
    }

    static void tap(ListView list, String name) {
        // indexOf takes the first row with that name; the assertion message is the name, so a
        // missing row is reported by name.
        int position = rows(list).indexOf(name);
        assertTrue(name, position >= 0);
        // The row view is built fresh from the adapter, and the position is used as both position
        // and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void tabShowsTheProfileAndTheServersSectionsAndOpensThem() throws Exception {
        Me.login("13900000601", "小王");
        View tab = openTab();
        final ListView list = (ListView) tab.findViewById(R.id.more_listview);
        // Waiting for the portal means the server's list has replaced the built-in one.
        Me.await(() -> rows(list).contains("企业门户"));
        assertEquals(Arrays.asList("#", "我的收藏", "我的红包", "告诉好友", "#", "企业门户", "商城", "#", "意见反馈", "设置"),
                rows(list));
        // Position 5 is the first app after the second header (0 header, 1 to 3 apps, 4 header, 5
        // portal).
        PersonAppData portal = (PersonAppData) list.getAdapter().getItem(5);
        assertEquals("新闻", portal.subApps.get(0).app_name);
        // The fetched list is cached under MoreFragment.cacheKey; its three groups match the three
        // section heads.
        MoreCustomBean cached = (MoreCustomBean) SkinLoader.read(MoreFragment.cacheKey, main);
        assertEquals(3, cached.moreFragmentAppGroupDatas.size());
        assertEquals("13900000601", ((TextView) tab.findViewById(R.id.tel_v)).getText().toString());
        Me.await(() -> "小王".equals(((TextView) tab.findViewById(R.id.nickname_v)).getText().toString()));

        tap(list, "设置");
        assertNotNull(Me.started(main, SettingActivity.class));
        tap(list, "企业门户");
        Intent web = Me.started(main, WebViewActivity.class);
        assertEquals(BackendServer.get().url() + "/appweb/portal.html", web.getStringExtra("url"));
        tab.findViewById(R.id.more_personInfo).performClick();
        assertNotNull(Me.started(main, SelfInfoActivity.class));
    }

    @Test
    public void tellAFriendSharesTheInvitation() throws Exception {
        Me.login("13900000602", "小李");
        final ListView list = (ListView) openTab().findViewById(R.id.more_listview);
        Me.await(() -> rows(list).contains("我的红包")); // the server's list, not only the built-in one
        tap(list, "告诉好友");
        // clickText looks in the topmost window first, which is the share popup; the intent
        // started next carries the send intent under EXTRA_INTENT.
        Me.clickText(main, "分享");
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("我在用移动办公，邀请你一起来用", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("移动办公", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void eachSectionGetsTheDetailsOfItsOwnSubApps() throws Exception {
        ProfileService profile = Me.login("13900000603", "小张").profile;
        // Two groups, each with one web app that has one sub-app id, so the rows are header, app,
        // header, app, and the apps sit at positions 1 and 3.
        profile.setAppList("13900000603", new JSONArray()
                .put(new JSONObject().put("apps", new JSONArray().put(ProfileService.app("g1", "门户一", "web", "x")
                        .put("sub_apps", new JSONArray().put(new JSONObject().put("app_id", "sub_news"))))))
                .put(new JSONObject().put("apps", new JSONArray().put(ProfileService.app("g2", "门户二", "web", "y")
                        .put("sub_apps", new JSONArray().put(new JSONObject().put("app_id", "sub_notice")))))));
        final ListView list = (ListView) openTab().findViewById(R.id.more_listview);
        // Sub-app details come in after the list, so the wait also covers the second section's
        // sub-app name.
        Me.await(() -> rows(list).contains("门户二") && ((PersonAppData) list.getAdapter().getItem(3)).subApps
                .get(0).app_name != null);
        // Each section's app gets its own sub-app's name, not the other section's.
        assertEquals("新闻", subApps((PersonAppData) list.getAdapter().getItem(1)));
        assertEquals("通知", subApps((PersonAppData) list.getAdapter().getItem(3)));
    }

    private static String subApps(PersonAppData app) {
        List<String> names = new ArrayList<String>();
        for (PersonAppData sub : app.subApps) {
            names.add(sub.app_name);
        }
        // Comma-joined names; an unfilled name would show as "null".
        return String.join(",", names);
    }

    @Test
    public void withoutTheServersListTheBuiltInItemsShowAndARefreshEnds() throws Exception {
        Me.login("13900000604", "小赵");
        AppConstants.moreAppListEnabled = false;
        View tab = openTab();
        ListView list = (ListView) tab.findViewById(R.id.more_listview);
        // With the server list off, only the built-in items show, in two sections.
        assertEquals(Arrays.asList("#", "我的收藏", "告诉好友", "意见反馈", "#", "设置"), rows(list));

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) tab.findViewById(R.id.refreshL);
        refresh.setRefreshing(true);
        // Reflection reads SwipeRefreshLayout's private mListener so the tab's refresh handler can
        // be called as a pull would call it; with no server list the handler is expected to end
        // refreshing at once.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertFalse(refresh.isRefreshing());
    }
}
