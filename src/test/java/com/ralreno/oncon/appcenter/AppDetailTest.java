/*
 * Exercises the app detail screen end to end under Robolectric. Each test seeds the shared backend
 * store with an app and the user's install status, then reaches the screen as a user would:
 * through the app centre tab, its class list and a row tap, or through a grid tap. The status
 * button's label follows the stored status, the price and the install URL, and tapping it
 * installs, buys, downloads or opens. Tests check the label, the toast, the stored status and the
 * activity started. open() is also used by AppCommentTest, so changes to its navigation affect
 * both classes.
 */
package com.ralreno.oncon.appcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.MoreAppByClassActivity;
import com.ralreno.oncon.activity.MoreAppDetailActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.appcenter.BuyAppAgreeTermActivity;
import com.ralreno.oncon.data.PersonAppData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.AppCenterService;

import static com.ralreno.oncon.appcenter.AppCenterTabTest.await;
import static com.ralreno.oncon.appcenter.AppCenterTabTest.started;
import static com.ralreno.oncon.appcenter.AppCenterTabTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app detail screen (MoreAppDetailActivity with AppDetailFragment): details, buy, install, download, open. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailTest {

    @Before
    public void server() throws Exception {
        // Shares AppCenterTabTest's setup so the backend the static store talks to is up before
        // any app is seeded.
        new AppCenterTabTest().server();
    }

    /** the app's detail, opened as the app centre opens it: the app (its details added, with the user's status) at
     * the stand-in in the user's own company, the tab's manage button (the user may see it), the list's row */
    private static MoreAppDetailActivity detail(String mobile, String company, String id, String status,
                                                String installUrl, String price) throws Exception {
        // ownCompany gets two arguments here, so the app itself comes from addApp below, with the
        // version, description and developer the screen is checked against.
        AppCenterTabTest.ownCompany(mobile, company);
        // With no install URL the load URL is an http address ending in the id; otherwise it is
        // "index.html", the entry inside the downloaded zip.
        store.addApp(company, new JSONObject().put("app_id", id).put("app_name", "应用" + id).put("app_type", "web")
                .put("app_version", "2.0").put("install_url", installUrl).put("price", price)
                .put("load_url", installUrl.isEmpty() ? "http://127.0.0.1/" + id : "index.html")
                .put("app_desc", "详情" + id).put("developername", "开发者" + id));
        // The status string drives the button in these tests: "0" not bought, "2" bought but not
        // installed, "1" installed or still to be downloaded.
        store.setStatus(mobile, id, status);
        return open(mobile, company, id);
    }

    /** the detail of the user's app id in company, opened from the tab's manage button and the list's row */
    static MoreAppDetailActivity open(String mobile, String company, String id) throws Exception {
        // Class access is granted before the main activity is built, since the wait below needs
        // the tab's class layout to show.
        store.allowClasses(mobile, company);
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        final View tab = AppCenterTabTest.tab(main).getView();
        await(() -> tab.findViewById(R.id.app_class_layout).getVisibility() == View.VISIBLE);
        // The manage button is clicked only after the class layout is visible, which is when the
        // tab has finished loading.
        tab.findViewById(R.id.app_manage).performClick();
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is replayed into a real MoreAppByClassActivity.
        MoreAppByClassActivity list = Robolectric.buildActivity(MoreAppByClassActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.list_view);
        // The last row's string form must start with the app name and a space, so the row tapped
        // is checked to be this app's and not one with a longer id.
        await(() -> rows.getAdapter().getCount() > 0 && String.valueOf(rows.getAdapter()
                .getItem(rows.getAdapter().getCount() - 1)).startsWith("应用" + id + " "));
        rows.performItemClick(null, rows.getAdapter().getCount() - 1, 0);
        // The intent the list started is replayed the same way to build the detail screen with the
        // chosen app's data.
        return Robolectric.buildActivity(MoreAppDetailActivity.class, shadowOf(list).getNextStartedActivity())
                .setup().get();
    }

    /** taps the status button (after the fast-click guard's half second) */
    private static void tapStatus(Activity screen) throws Exception {
        // 600 ms leaves a 100 ms margin over the guard, so a tap right after the screen opens, or
        // a second tap in one test, is not dropped.
        Thread.sleep(600);
        screen.findViewById(R.id.appcenter_more_app_detail_status_btn).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsComeFromTheServerAndABoughtAppInstalls() throws Exception {
        // Status "2" with no install URL and no price makes the button read the install label
        // rather than a price or download.
        final MoreAppDetailActivity screen = detail("13900000301", "c301", "h301", "2", "", "");
        await(() -> "详情h301".equals(text(screen, R.id.appcenter_more_app_detail_intro_value)));
        assertEquals("开发者h301", text(screen, R.id.appcenter_detail_region));
        assertEquals("2.0", text(screen, R.id.app_detail_version_value));
        assertEquals("安装", text(screen, R.id.appcenter_more_app_detail_status_btn));

        // Installing moves the stored status from "2" to "1" and turns the button into the open
        // label.
        tapStatus(screen);
        await(() -> "打开".equals(text(screen, R.id.appcenter_more_app_detail_status_btn)));
        assertEquals("安装成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", store.status("13900000301", "h301"));

        // The back key finishes with RESULT_OK and returns both the status the screen started with
        // and the updated PersonAppData, so the caller can tell what changed.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("2", result.getStringExtra("oldInstallStatus"));
        assertEquals("1", ((PersonAppData) result.getSerializableExtra("data")).install_status);
    }

    @Test
    public void downloadedWebAppIsInstalledAndOpened() throws Exception {
        // The zip is built in memory with one index.html and served by the store; its URL becomes
        // the app's install URL.
        String url = store.putFile("h302.zip", AppCenterService.appZip("h302", "2.0",
                Collections.singletonMap("index.html", "<html></html>")));
        // Status "1" with an install URL shows the download label, since nothing is unpacked on
        // the device yet.
        final MoreAppDetailActivity screen = detail("13900000302", "c302", "h302", "1", url, "");
        assertEquals("下载", text(screen, R.id.appcenter_more_app_detail_status_btn));
        tapStatus(screen);
        await(() -> "安装成功".equals(ShadowToast.getTextOfLatestToast()));
        // The download counter is polled separately because the toast alone does not show that the
        // file was fetched.
        await(() -> store.downloads("h302") > 0);
        Intent web = started(screen, WebViewActivity.class);
        // The opened URL points at h302/index.html, the load_url inside the app's own folder.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains("h302/index.html"));
        // Waiting and then draining the looper lets any late second download be counted before the
        // check that there was exactly one.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals("one download, counted once", 1, store.downloads("h302"));
    }

    @Test
    public void pluginApkFromTheGridIsDownloadedOnItsDetailAndOpened() throws Exception {
        AppCenterTabTest.ownCompany("13900000304", "c304");
        // The plugin APK is read from test resources and served like any other file.
        byte[] apk = AppDetailTest.class.getResourceAsStream("/plugin.apk").readAllBytes();
        store.addApp("c304", new JSONObject().put("app_id", "p304").put("app_name", "插件304").put("app_type", "plugin")
                .put("app_version", "1.0").put("attr_code", "office").put("attr_name", "办公")
                .put("install_url", store.putFile("p304.apk", apk)).put("load_url", ""));
        store.setStatus("13900000304", "p304", "1");
        GridView grid = AppCenterTabTest.openTab();
        // Tapping a plugin that is not yet downloaded raises a dialog; its positive button leads
        // to the detail screen, whose recorded intent is replayed below.
        AppCenterTabTest.tap(grid, "插件304", false);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        final MoreAppDetailActivity screen = Robolectric.buildActivity(MoreAppDetailActivity.class,
                started(grid.getContext(), MoreAppDetailActivity.class)).setup().get();
        assertEquals("下载", text(screen, R.id.appcenter_more_app_detail_status_btn));
        tapStatus(screen);
        await(() -> "打开".equals(text(screen, R.id.appcenter_more_app_detail_status_btn)));
        // Once downloaded, the plugin opens by launching the activity named inside the test APK.
        assertEquals(PLUGIN_ACTIVITY, shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A second grid tap opens the plugin straight away, and the download count staying at one
        // shows the APK was reused.
        AppCenterTabTest.tap(grid, "插件304", false);
        assertEquals(PLUGIN_ACTIVITY, shadowOf((Activity) grid.getContext()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, store.downloads("p304"));
    }

    /** the activity of the test plugin (src/test/resources/plugin.apk: made with aapt from a manifest of package
     * com.ralreno.plugin.demo, version 1.0, with this one activity) */
    private static final String PLUGIN_ACTIVITY = "com.ralreno.plugin.demo.MainActivity";

    @Test
    public void paidAppIsNotBoughtWithoutPaymentButAFreeOneIs() throws Exception {
        // With status "0" and a price, the button shows the price text itself.
        final MoreAppDetailActivity paid = detail("13900000303", "c303", "h303", "0", "", "¥30");
        assertEquals("¥30", text(paid, R.id.appcenter_more_app_detail_status_btn));
        tapStatus(paid);
        // Tapping starts the terms activity; confirming there with no payment recorded gives the
        // unpaid toast and leaves the status at "0".
        BuyAppAgreeTermActivity buy = Robolectric.buildActivity(BuyAppAgreeTermActivity.class,
                started(paid, BuyAppAgreeTermActivity.class)).setup().get();
        ((Button) buy.findViewById(R.id.text_button)).performClick();
        await(() -> "应用未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", store.status("13900000303", "h303"));

        // Same user and company, another app with no price: the button shows the free label and
        // buying needs no payment.
        final MoreAppDetailActivity free = detail("13900000303", "c303", "h304", "0", "", "");
        assertEquals("免费", text(free, R.id.appcenter_more_app_detail_status_btn));
        tapStatus(free);
        final BuyAppAgreeTermActivity buyFree = Robolectric.buildActivity(BuyAppAgreeTermActivity.class,
                started(free, BuyAppAgreeTermActivity.class)).setup().get();
        ((Button) buyFree.findViewById(R.id.text_button)).performClick();
        // The terms screen finishing marks the purchase as done; status then moves from "0" to
        // "2", bought but not yet installed.
        await(() -> buyFree.isFinishing());
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", store.status("13900000303", "h304"));
    }
}
