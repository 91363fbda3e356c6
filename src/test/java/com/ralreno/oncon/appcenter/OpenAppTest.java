/*
 * Checks how a grid tap opens each kind of app, and how web and weex zips are stored under
 * AppCenterManager.appDir. A zipped app is seeded with its own company and status "1". Its first
 * tap only downloads and unpacks it, and the next tap opens the unpacked entry. A newer version
 * downloads in the background through a temp file and is unpacked on the tap after that. The tests
 * read the version in use back from the unpacked webprofile.json.
 */
package com.ralreno.oncon.appcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.MoreAppDetailActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshScrollView;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.weex.WeexFragment;
import com.ralreno.oncon.weex.WeexFragmentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;

import backend.AppCenterService;
import unnamed.AppCenterManager;
import unnamed.FileUtil;

import static com.ralreno.oncon.appcenter.AppCenterTabTest.app;
import static com.ralreno.oncon.appcenter.AppCenterTabTest.await;
import static com.ralreno.oncon.appcenter.AppCenterTabTest.openTab;
import static com.ralreno.oncon.appcenter.AppCenterTabTest.started;
import static com.ralreno.oncon.appcenter.AppCenterTabTest.store;
import static com.ralreno.oncon.appcenter.AppCenterTabTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Opening the grid's apps by their type (AppCenterManager.openApp), web zips downloaded, unpacked and updated. */
@RunWith(RobolectricTestRunner.class)
public class OpenAppTest {

    @Before
    public void server() throws Exception {
        new AppCenterTabTest().server();
    }

    /** a web app in a zip of its own (version) for a user and company of their own */
    private static void zipApp(String mobile, String company, String id, String version) throws Exception {
        // The zip's index.html carries the version in its text, and the load URL is that entry.
        AppCenterTabTest.ownCompany(mobile, company);
        store.addApp(company, new JSONObject().put("app_id", id).put("app_name", "应用" + id).put("app_type", "web")
                .put("app_version", version).put("attr_code", "office").put("attr_name", "办公")
                .put("install_url", store.putFile(id + ".zip", AppCenterService.appZip(id, version,
                        Collections.singletonMap("index.html", "<html>" + version + "</html>"))))
                .put("load_url", "index.html"));
        store.setStatus(mobile, id, "1");
    }

    private static String version(String id) throws Exception {
        // Reads the version recorded in the unpacked folder, which tells which zip is currently in
        // use.
        return new JSONObject(new String(FileUtil.readBytes(AppCenterManager.appDir + id + "/webprofile.json")))
                .getString("version");
    }

    @Test
    public void webZipIsDownloadedThenOpenedFromItsFolder() throws Exception {
        zipApp("13900000201", "c201", "zip201", "1.0");
        GridView grid = openTab();
        // The first tap only downloads: the zip appears and no WebView is started.
        tap(grid, "应用zip201", false);
        await(() -> new File(AppCenterManager.appDir + "zip201.zip").exists());
        assertNull(started(grid.getContext(), WebViewActivity.class));

        tap(grid, "应用zip201", false);
        // The second tap opens the local file with the user's mobile and company code added as
        // query parameters.
        Intent web = started(grid.getContext(), WebViewActivity.class);
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url")
                .startsWith("file://" + AppCenterManager.appDir + "zip201/index.html?mobile=13900000201&enter_code="));
        assertEquals("1.0", version("zip201"));
    }

    @Test
    public void newerVersionComesThroughATempFileAndOpensNextTime() throws Exception {
        zipApp("13900000202", "c202", "zip202", "1.0");
        final GridView grid = openTab();
        tap(grid, "应用zip202", false);
        await(() -> new File(AppCenterManager.appDir + "zip202.zip").exists());
        tap(grid, "应用zip202", false);
        assertEquals("1.0", version("zip202"));

        // Reseeds the same app at 1.1 and pulls to refresh so the grid reloads its list; position
        // 4 is where this app is expected.
        zipApp("13900000202", "c202", "zip202", "1.1");
        ((PullToRefreshScrollView) grid.getRootView()
                .findViewById(R.id.pull_refresh_scrollview)).setRefreshing();
        await(() -> "1.1".equals(((PersonAppData) grid.getAdapter().getItem(4)).app_version));
        // The zip's timestamp is taken before the tap so a newly written zip can be told apart.
        long before = new File(AppCenterManager.appDir + "zip202.zip").lastModified();
        tap(grid, "应用zip202", false);
        // This tap still opens 1.0 while 1.1 downloads; the temp file gone and the zip rewritten
        // mark the end of that download, and the folder still holds 1.0.
        assertEquals("1.0", version("zip202"));
        await(() -> !new File(AppCenterManager.appDir + "zip202_temp").exists()
                && new File(AppCenterManager.appDir + "zip202.zip").lastModified() != before);
        assertEquals("1.0", version("zip202"));

        // Only the next tap unpacks 1.1 and opens it.
        tap(grid, "应用zip202", false);
        assertEquals("1.1", version("zip202"));
        assertTrue(started(grid.getContext(), WebViewActivity.class) != null);
    }

    @Test
    public void eachKindOfAppOpensItsOwnWay() throws Exception {
        GridView grid = openTab();
        // This built-in web app opens a server URL with the mobile, company code 10001, an empty
        // enter_id and a timestamp.
        tap(grid, "考勤", false);
        String url = started(grid.getContext(), WebViewActivity.class).getStringExtra("url");
        assertTrue(url, url.contains("/appweb/attendance.html?mobile=13800000000&enter_code=10001&enter_id=&ts="));

        // This app shows a dialog listing the user's mobile and company code instead of starting
        // an activity.
        tap(grid, "一码通", false);
        String pass = shadowMessage((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertTrue(pass, pass.contains("手机：13800000000") && pass.contains("企业：10001"));

        // A native app not yet on the device asks to download it; confirming starts the detail
        // screen with that app's data.
        tap(grid, "移动CRM", false);
        AlertDialog download = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("应用尚未下载，是否前往下载？", shadowMessage(download));
        download.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent detail = started(grid.getContext(), MoreAppDetailActivity.class);
        assertEquals("yx_native_crm", ((PersonAppData) detail.getSerializableExtra("data")).app_id);

        // This entry opens a list dialog whose two items come in a fixed order.
        tap(grid, "[审批]", false);
        ShadowLooper.idleMainLooper();
        ListView items = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        assertEquals("报销", items.getAdapter().getItem(0));
        assertEquals("请假", items.getAdapter().getItem(1));
    }

    @Test
    public void weexAppFromTheGridIsFetchedStoredAndLoadedIntoItsPage() throws Exception {
        AppCenterTabTest.ownCompany("13900000205", "c205");
        // The weex app is served as a zip whose entry file is index.js.
        store.addApp("c205", new JSONObject().put("app_id", "wx205").put("app_name", "表单205").put("app_type", "weex")
                .put("app_version", "1.0").put("attr_code", "office").put("attr_name", "办公")
                .put("install_url", store.putFile("wx205.zip", AppCenterService.appZip(
                        "wx205", "1.0", Collections.singletonMap("index.js", "// 表单"))))
                .put("load_url", "index.js"));
        store.setStatus("13900000205", "wx205", "1");
        tap(openTab(), "表单205", false);
        // Opening it sends an implicit intent with the weex action, which the package manager
        // resolves to WeexFragmentActivity.
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.taobao.android.intent.action.WEEXFRAGMENT", open.getAction());
        assertEquals("wx205", open.getStringExtra("appid"));
        assertEquals(WeexFragmentActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);

        // The intent gets an explicit class so Robolectric can build the activity from it.
        WeexFragmentActivity screen = Robolectric.buildActivity(WeexFragmentActivity.class,
                open.setClassName(app, WeexFragmentActivity.class.getName())).setup().get();
        final WeexFragment page = (WeexFragment) screen.fragment;
        final ViewGroup container = (ViewGroup) page.getView().findViewById(R.id.weex_Container);
        // The page has rendered once its container has a child, and its url is the unpacked
        // index.js.
        await(() -> container.getChildCount() > 0);
        assertEquals("file://" + AppCenterManager.appDir + "wx205/index.js", page.url);
        // The stored app record keeps the company code c205 it was added under.
        assertEquals("c205", new AppCenterManager(app).findApp2("wx205").enter_code);
    }

    private static String shadowMessage(AlertDialog dialog) {
        // String.valueOf turns a null message into "null", so assertions report it instead of
        // throwing.
        return String.valueOf(Shadows.shadowOf(dialog).getMessage());
    }
}
