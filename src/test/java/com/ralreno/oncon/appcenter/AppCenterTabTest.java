/*
 * Checks the app-centre tab of the main screen, and the full-screen centre, against the backend
 * server's app centre. Each test logs in the demo user. A test that needs data of its own logs in
 * a fresh user and gives them a company and apps through ownCompany. The helpers build the screen,
 * poll with a local await that idles the main looper, and read the grid through its adapter items.
 * The tests cover category layout, deletion, switching companies, the one-day refresh rule and the
 * permission-gated class bar.
 */
package com.ralreno.oncon.appcenter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AppCenterNewFragment;
import com.ralreno.oncon.activity.AppCenterNewFragmentActivity;
import com.ralreno.oncon.activity.ChooseOrganizationActivity;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.MoreAppByClassActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshScrollView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppGroupData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import backend.AppCenterService;
import backend.BackendServer;
import unnamed.ApiUrls;
import unnamed.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app-centre tab of the main screen against the backend stand-in's app centre. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterTabTest {

    static final Application app = RuntimeEnvironment.getApplication();
    static AppCenterService store;

    @Before
    public void server() throws Exception {
        ApiUrls.setServer(BackendServer.get().url());
        store = BackendServer.get().apps;
        // The demo user is the default; ownCompany logs in a different user when a test needs its
        // own data.
        login(AppCenterService.DEMO_MOBILE);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting storage permission and mounting external storage lets the screens reach storage
        // during these tests.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static void login(String mobile) {
        AccountData.getInstance().save(mobile, "", mobile, "s1", "u1");
    }

    /** a user of their own (so tests share no state at the stand-in) in a company of their own */
    static void ownCompany(String mobile, String company, String... appIds) throws Exception {
        login(mobile);
        // The company is named "公司" + id and gets account id "e" + mobile, e.g. "e13900000102",
        // which the switch test expects in preferences.
        store.addCompany(mobile, company, "公司" + company, "e" + mobile);
        for (String id : appIds) {
            store.addApp(company, new JSONObject().put("app_id", id).put("app_name", "应用" + id).put("app_type", "web")
                    .put("app_version", "1.0").put("attr_code", "office").put("attr_name", "办公")
                    .put("install_url", "").put("load_url", "http://127.0.0.1/" + id));
            // Status "1" puts the app on the user's grid; a deleted app's status becomes "2".
            store.setStatus(mobile, id, "1");
        }
    }

    /** the next activity started from context with the class (earlier others are passed over), null when none */
    static Intent started(Context context, Class<?> activity) {
        // Drains the started-activity queue: intents for other classes are consumed and are not
        // returned to later callers.
        for (Intent i; (i = shadowOf((ContextWrapper) context).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                return i;
            }
        }
        return null;
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for up to 10 s, idling the main looper each round so posted UI
        // callbacks run; fails with "timed out".
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    /** the main screen with the app-centre tab shown and its grid filled */
    static GridView openTab() throws Exception {
        final GridView grid = (GridView) tab(Robolectric.buildActivity(FragmentMainActivity.class).setup().get())
                .getView().findViewById(R.id.myapp);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return grid;
    }

    /** the app-centre tab, which the main screen shows when it opens */
    static AppCenterNewFragment tab(FragmentMainActivity main) {
        // Idling first lets the main screen's fragment transaction commit before the tab is looked
        // up by its class-name tag.
        ShadowLooper.idleMainLooper();
        AppCenterNewFragment tab = (AppCenterNewFragment) main.getSupportFragmentManager()
                .findFragmentByTag(AppCenterNewFragment.class.getName());
        assertTrue(tab.isVisible());
        return tab;
    }

    /** the grid's cells: "#category", app names, "[group]", "" for the empty ones */
    static List<String> cells(GridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object cell = grid.getAdapter().getItem(i);
            // A category cell is followed by blank fillers, e.g. "#办公" and then three "", and an
            // app group shows as its second-level class name in brackets.
            names.add(cell instanceof PersonAppCategoryData ? "#" + ((PersonAppCategoryData) cell).categoryName
                    : cell instanceof PersonAppData ? ((PersonAppData) cell).app_name
                    : cell instanceof PersonAppGroupData ? "[" + ((PersonAppGroupData) cell).app_class2_name + "]" : "");
        }
        return names;
    }

    /** taps (or long-presses) the grid's cell showing name */
    static void tap(GridView grid, String name, boolean longPress) {
        int position = cells(grid).indexOf(name);
        // The name must be present, so a missing cell fails here with the name as the message.
        assertTrue(name, position >= 0);
        View view = grid.getAdapter().getView(position, null, grid);
        if (longPress) {
            // The long-press listener is called directly with a freshly built cell view; the
            // position also serves as the id.
            grid.getOnItemLongClickListener().onItemLongClick(grid, view, position, position);
        } else {
            grid.performItemClick(view, position, position);
        }
    }

    @Test
    public void tabShowsTheCompanysAppsByCategory() throws Exception {
        GridView grid = openTab();
        // The demo company shows two categories, with a group cell "[审批]" among the apps of the
        // second.
        assertEquals(Arrays.asList("#办公", "", "", "", "移动门户", "公告", "考勤", "一码通",
                "#财务", "", "", "", "[审批]", "移动CRM", "", ""), cells(grid));
        ShadowLooper.idleMainLooper();
        // All 16 cells must be laid out, and the last must end inside the grid's height.
        assertEquals("all rows laid out", 16, grid.getChildCount());
        assertTrue("last row not clipped", grid.getChildAt(15).getBottom() <= grid.getHeight());
        View root = (View) grid.getParent().getParent().getParent().getParent();
        // The company bar stays hidden here; the switch test shows it for a user with two
        // companies.
        assertEquals(View.GONE, root.findViewById(R.id.appcentre_org_name_layout).getVisibility());
        assertEquals("应用中心", ((TextView) root.findViewById(R.id.yxTitle_Center_TV)).getText().toString());
    }

    @Test
    public void fullScreenCentreOpenedByAPageGoesBack() throws Exception {
        // The demo company is stored first so that the full-screen centre loads the demo apps.
        MyApplication.getInstance().preferences.setCompany(AppCenterService.DEMO_COMPANY, "示例科技有限公司", "e1001");
        WebViewActivity page = WebPageAppTest.webScreen();
        // The page's bridge call startAppCenterPage starts AppCenterNewFragmentActivity from the
        // web screen.
        WebPageAppTest.call(page.webView, "startAppCenterPage", new JSONObject());
        AppCenterNewFragmentActivity screen = Robolectric.buildActivity(AppCenterNewFragmentActivity.class,
                started(page, AppCenterNewFragmentActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        final GridView grid = (GridView) screen.findViewById(R.id.myapp);
        await(() -> grid.getAdapter() != null && cells(grid).contains("公告"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.yxTitle_Left_LL_IV).getVisibility());
        // The title's back area finishes the full-screen centre.
        screen.findViewById(R.id.yxTitle_Left_LL_RL).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void longPressDeletesTheAppAtTheServerAndFromTheGrid() throws Exception {
        ownCompany("13900000101", "c101", "d1", "d2");
        GridView grid = openTab();
        assertEquals(Arrays.asList("#办公", "", "", "", "应用d1", "应用d2", "", ""), cells(grid));
        tap(grid, "应用d1", true);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !cells(grid).contains("应用d1"));
        // After deletion the server records status "2", and a toast confirms it.
        assertEquals("2", store.status("13900000101", "d1"));
        assertEquals("应用已删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void companyBarSwitchesBetweenTheUsersCompanies() throws Exception {
        ownCompany("13900000102", "c102", "a1");
        store.addApp("c102", new JSONObject().put("app_id", "a2").put("app_name", "应用a2").put("app_type", "web")
                .put("app_version", "1.0").put("attr_code", "finance").put("attr_name", "财务")
                .put("install_url", "").put("load_url", "http://127.0.0.1/a2"));
        store.setStatus("13900000102", "a2", "1");
        // The same user gets two companies: c102 with a1 and the finance app a2, then c103 with b1
        // and b2. The tab opens on c102.
        ownCompany("13900000102", "c103", "b1", "b2");
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        View root = tab(main).getView();
        final GridView grid = (GridView) root.findViewById(R.id.myapp);
        await(() -> grid.getAdapter() != null && cells(grid).contains("应用a2"));
        assertTrue(cells(grid).contains("#财务"));
        View bar = root.findViewById(R.id.appcentre_org_name_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("公司c102", ((TextView) bar.findViewById(R.id.appcentre_org_name)).getText().toString());

        bar.performClick();
        Intent choose = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseOrganizationActivity.class.getName(), choose.getComponent().getClassName());
        ChooseOrganizationActivity chooser = Robolectric.buildActivity(ChooseOrganizationActivity.class, choose)
                .setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.list_view);
        // Picking the list's second row switches to c103: the grid reloads, the bar shows its
        // name, and the stored account id follows.
        list.performItemClick(list.getChildAt(1), 1, 1);
        await(() -> cells(grid).contains("应用b2"));
        assertEquals(Arrays.asList("#办公", "", "", "", "应用b1", "应用b2", "", ""), cells(grid));
        assertEquals("公司c103", ((TextView) bar.findViewById(R.id.appcentre_org_name)).getText().toString());
        assertEquals("e13900000102", MyApplication.getInstance().preferences.getAccountId());
    }

    @Test
    public void appsAreTakenFromTheServerAgainOnlyAfterADay() throws Exception {
        ownCompany("13900000103", "c104", "f1");
        MyApplication.getInstance().preferences.setCompany("c104", "公司c104", "e13900000103");
        // An update time one hour old is within a day, so no fetch runs, and the grid is still
        // empty after about 400 ms of idling.
        String hourAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3600000));
        MyApplication.getInstance().preferences.setAppUpdateTime("c104", hourAgo);
        GridView grid = (GridView) tab(Robolectric.buildActivity(FragmentMainActivity.class).setup().get())
                .getView().findViewById(R.id.myapp);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, grid.getAdapter().getCount());

        // 90,000,000 ms is 25 hours, older than a day, so a newly opened tab fetches again and
        // shows the app.
        String dayAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 90000000));
        MyApplication.getInstance().preferences.setAppUpdateTime("c104", dayAgo);
        final GridView fresh = (GridView) tab(Robolectric.buildActivity(FragmentMainActivity.class).setup().get())
                .getView().findViewById(R.id.myapp);
        await(() -> fresh.getAdapter() != null && cells(fresh).contains("应用f1"));
    }

    @Test
    public void classBarAndItsButtonsShowOnlyToPermittedUsers() throws Exception {
        ownCompany("13900000104", "c105", "g1");
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        final View root = tab(main).getView();
        final GridView grid = (GridView) root.findViewById(R.id.myapp);
        await(() -> grid.getAdapter() != null && cells(grid).contains("应用g1"));
        assertEquals(View.GONE, root.findViewById(R.id.app_class_layout).getVisibility());

        // The class permission is granted at the server after the tab has loaded, so the bar
        // appears only after a pull-to-refresh reloads.
        store.allowClasses("13900000104", "c105");
        View refresh = root.findViewById(R.id.pull_refresh_scrollview);
        ((PullToRefreshScrollView) refresh).setRefreshing();
        await(() -> root.findViewById(R.id.app_class_layout).getVisibility() == View.VISIBLE);

        root.findViewById(R.id.app_add).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), add.getComponent().getClassName());
        // app_add and add_app both open WebViewActivity at AppConstants.appAddUrl, while
        // app_manage opens MoreAppByClassActivity.
        assertEquals(AppConstants.appAddUrl, add.getStringExtra("url"));
        root.findViewById(R.id.add_app).performClick();
        assertEquals(AppConstants.appAddUrl, shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        root.findViewById(R.id.app_manage).performClick();
        assertEquals(MoreAppByClassActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
