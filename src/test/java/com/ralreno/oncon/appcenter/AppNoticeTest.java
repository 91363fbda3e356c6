/*
 * Covers three parts of AppCenterManager and the API task. Push notices put badges on grid cells,
 * and the badges clear when the app is opened. Friend-circle notices are held as unread and read
 * entries keyed by feed id. App records are fetched from the server with their company. The badge
 * test pushes from a background thread and only polls the grid, so the badge must reach the grid
 * without the test refreshing it.
 */
package com.ralreno.oncon.appcenter;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PersonAppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.ApiResult;
import unnamed.ApiServiceTask;
import unnamed.AppCenterManager;
import unnamed.FeedItem;

import static com.ralreno.oncon.appcenter.AppCenterTabTest.app;
import static com.ralreno.oncon.appcenter.AppCenterTabTest.await;
import static com.ralreno.oncon.appcenter.AppCenterTabTest.cells;
import static com.ralreno.oncon.appcenter.AppCenterTabTest.openTab;
import static com.ralreno.oncon.appcenter.AppCenterTabTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** App badges with their listeners, the friend-circle notice store, apps read from the server. */
@RunWith(RobolectricTestRunner.class)
public class AppNoticeTest {

    @Before
    public void server() throws Exception {
        new AppCenterTabTest().server();
    }

    /** the badge the grid shows on the app, "" when none */
    private static String badge(GridView grid, String name) {
        // Builds a fresh cell for the app's position instead of reading a recycled child, so the
        // badge shows the adapter's current data.
        View cell = grid.getAdapter().getView(cells(grid).indexOf(name), null, grid);
        TextView badge = (TextView) cell.findViewById(R.id.app_badge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void aNoticeBadgesTheAppUntilItIsOpened() throws Exception {
        final GridView grid = openTab();
        final AppCenterManager apps = new AppCenterManager(grid.getContext());
        // The notice is added off the main thread and joined, so await only waits for the grid to
        // show it.
        Thread push = new Thread(() -> apps.addAppNoti2("yx_web_attendance", "{\"num\":\"3\"}"));
        push.start();
        push.join();
        await(() -> "3".equals(badge(grid, "考勤")));
        // Another app gets no badge, so the notice is tied to its own app id.
        assertEquals("", badge(grid, "公告"));

        // Opening the app clears both the badge and the stored notice.
        tap(grid, "考勤", false);
        await(() -> "".equals(badge(grid, "考勤")));
        assertNull(apps.getAppNotis().get("yx_web_attendance"));
    }

    @Test
    public void friendCircleNoticesStayUnreadUntilRead() throws Exception {
        AppCenterTabTest.login("13900000502");
        AppCenterManager apps = new AppCenterManager(app);
        // Two notices with different ids are both unread, and the newest unread one is the last
        // added.
        apps.addFcNoti(feed("f1", "第一条"));
        apps.addFcNoti(feed("f2", "第二条"));
        assertEquals(2, apps.getNoReadFcNoti().size());
        assertEquals("第二条", apps.getNewNoReadFcNoti().title);

        // Marking notices read moves every unread one into the read entries, kept by id.
        apps.markFcNotiRead();
        assertEquals(0, apps.getNoReadFcNoti().size());
        assertEquals("第一条", apps.getReadFcNoti().get("f1").title);
        assertNull(apps.getNewNoReadFcNoti());

        // A new notice whose id was already read counts as unread again while the read entry
        // stays; clearFcNoti then empties both.
        apps.addFcNoti(feed("f1", "第一条（新评论）"));
        assertEquals("第一条（新评论）", apps.getNewNoReadFcNoti().title);
        assertEquals(1, apps.getReadFcNoti().size());
        apps.clearFcNoti();
        assertEquals(0, apps.getNoReadFcNoti().size() + apps.getReadFcNoti().size());
    }

    private static FeedItem feed(String id, String title) {
        FeedItem item = new FeedItem();
        item.id = id;
        item.title = title;
        return item;
    }

    @Test
    public void appsReadFromTheServerKeepTheirCompany() throws Exception {
        final AtomicReference<ApiResult> result = new AtomicReference<ApiResult>();
        // fetchDetail answers through a callback, and the AtomicReference hands its ApiResult to
        // the polling test.
        new ApiServiceTask(app, result::set).fetchDetail("yx_web_meeting");
        await(() -> result.get() != null);
        assertEquals("0", result.get().getStatus());
        // The data is a list of PersonAppData whose first element is the requested app, carrying
        // its company code and status "0".
        PersonAppData meeting = ((ArrayList<PersonAppData>) result.get().getData()).get(0);
        assertEquals("会议室预定", meeting.app_name);
        assertEquals("10001", meeting.enter_code);
        assertEquals("0", meeting.install_status);
    }
}
