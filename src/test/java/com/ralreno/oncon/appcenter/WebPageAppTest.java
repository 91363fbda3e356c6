/*
 * Drives the web screen's JavaScript bridge as a page would and checks the answers and what they
 * change. send builds a JSON request with func, optional params and a fixed callback id, hands it
 * to the WebViewUI registered under WebViewUI.JS_INTERFACE, and idles the main looper. answer then
 * waits for the script the app evaluates back into the page, unwraps it and returns its err_msg.
 * storeApps and the company list seed the local database before webScreen builds the screen that
 * send and answer act on.
 */
package com.ralreno.oncon.appcenter;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import com.ralreno.core.util.js.handler.SwitchEnterprisesActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AppCenterNewFragmentActivity;
import com.ralreno.oncon.activity.ChooseOrganizationActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.activity.SelfInfoActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.CompanyListHelper;
import com.ralreno.oncon.data.db.MyAppHelper;
import com.ralreno.oncon.widget.WebViewUI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import unnamed.AppCenterManager;
import unnamed.UrlBuilder;

import static com.ralreno.oncon.appcenter.AppCenterTabTest.app;
import static com.ralreno.oncon.appcenter.AppCenterTabTest.await;
import static com.ralreno.oncon.appcenter.AppCenterTabTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A page on the web screen calling the app through WebViewUI: app-centre, device and account requests. */
@RunWith(RobolectricTestRunner.class)
public class WebPageAppTest {

    @Before
    public void server() throws Exception {
        // Each test starts from AppCenterTabTest's setup, which also supplies the app, await and
        // started helpers imported here.
        new AppCenterTabTest().server();
    }

    /** the user's company c1 with the apps (id: name) in its app centre */
    static void storeApps(String... apps) {
        // The company id c1 and the last value e1 set here are the same pair passed to
        // replaceApps, so the stored apps belong to the user's current company.
        MyApplication.getInstance().preferences.setCompany("c1", "公司c1", "e1");
        List<PersonAppData> list = new ArrayList<PersonAppData>();
        for (String app : apps) {
            PersonAppData data = new PersonAppData();
            // Each entry is split at ':', so "a1:考勤" gives id a1 and the text after the colon as
            // name; an entry without ':' throws ArrayIndexOutOfBoundsException, and anything after
            // a second ':' is dropped.
            data.app_id = app.split(":")[0];
            data.app_name = app.split(":")[1];
            data.app_type = "web";
            list.add(data);
        }
        // The helper is keyed by the logged-in user's name and replaces the apps stored for c1 and
        // e1 with exactly this list.
        new MyAppHelper(AccountData.getInstance().getUsername()).replaceApps("c1", "e1", list);
    }

    /** the web screen as the app opens an app's page */
    public static WebViewActivity webScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent openWebView starts is picked up by started and used to build and set up the
        // real screen, so the screen gets the page url from it.
        new UrlBuilder(app).openWebView(null, "http://127.0.0.1/page.html", "办公", false, null, null, null, null, null);
        return Robolectric.buildActivity(WebViewActivity.class, started(app, WebViewActivity.class)).setup().get();
    }

    /** func(params) as the page sends it through the web view's JavaScript interface, its handler run */
    public static void send(WebViewUI web, String func, Object params) throws Exception {
        // Evaluating an empty script resets the shadow's last evaluated JavaScript, which answer
        // polls until it is non-empty; without the reset a previous reply would be read as this
        // one.
        web.evaluateJavascript("", null);
        // The callback id 7 is fixed and answer checks the reply carries it back; params is added
        // only when not null, so null params reach the handler with no params key at all.
        JSONObject req = new JSONObject().put("func", func).put("__callback_id", "7");
        ((WebViewUI) shadowOf(web).getJavascriptInterface(WebViewUI.JS_INTERFACE))
                .handleMessageFromPage((params == null ? req : req.put("params", params)).toString());
        // Runs what the handler posted to the main looper before the caller looks for an answer.
        ShadowLooper.idleMainLooper();
    }

    /** the err_msg of the answer the page receives */
    public static JSONObject answer(final WebViewUI web) throws Exception {
        // Polls because the reply may come after later work; thanks to the reset in send, the
        // first non-empty script is this request's reply.
        await(() -> !shadowOf(web).getLastEvaluatedJavascript().isEmpty());
        String js = shadowOf(web).getLastEvaluatedJavascript();
        String head = "YixinJSBridge._handleMessageFromYixin(";
        assertTrue(js, js.startsWith(head) && js.endsWith(");"));
        // Strips the wrapper: for YixinJSBridge._handleMessageFromYixin({...}); the substring runs
        // from the end of head to before the final two characters, the ");", leaving {...}.
        JSONObject res = new JSONObject(js.substring(head.length(), js.length() - 2));
        assertEquals("callback", res.getString("__msg_type"));
        assertEquals("7", res.getString("__callback_id"));
        Object msg = res.getJSONObject("__params").get("err_msg");
        // err_msg may arrive as a nested object or as a JSON string; both come back as a
        // JSONObject, and any other type fails the cast.
        return msg instanceof JSONObject ? (JSONObject) msg : new JSONObject((String) msg);
    }

    /**
     * Sends and waits in one step; send alone is used where the reply comes only after further
     * screens, as in the company switch.
     */
    public static JSONObject call(WebViewUI web, String func, Object params) throws Exception {
        send(web, func, params);
        return answer(web);
    }

    @Test
    public void pageOnTheWebScreenGetsAnAppsInfo() throws Exception {
        storeApps("a1:考勤");
        WebViewActivity screen = webScreen();
        assertEquals("http://127.0.0.1/page.html", shadowOf(screen.webView).getLastLoadedUrl());

        JSONObject info = call(screen.webView, "getPerAppInfo", new JSONObject().put("appid", "a1"));
        assertEquals("1", info.getString("status"));
        assertEquals("考勤", info.getJSONObject("appInfo").getString("name"));
        assertEquals("web", info.getJSONObject("appInfo").getString("type"));
    }

    @Test
    public void mistakesAreAnsweredAsFailures() throws Exception {
        WebViewUI web = webScreen().webView;
        assertEquals("func not exists: noSuchFunc", call(web, "noSuchFunc", new JSONObject()).getString("desc"));
        // With null params send omits the params key, and the handler answers status 0.
        assertEquals("0", call(web, "getPerAppInfo", null).getString("status"));
        assertEquals("req params appid not exists", call(web, "getPerAppInfo", new JSONObject()).getString("desc"));
        assertEquals("app not exists", call(web, "getPerAppInfo", new JSONObject().put("appid", "nope"))
                .getString("desc"));
    }

    @Test
    public void pageOpensAnAppAPluginAndTheAppCentre() throws Exception {
        WebViewActivity screen = webScreen();
        JSONObject app = new JSONObject().put("app_id", "yx_web_x").put("app_name", "外勤").put("app_type", "web")
                .put("load_url", "http://127.0.0.1/x.html");
        // openOnconApp takes a full app record; the web screen it opens is started from the
        // application, and its url begins with the record's load_url.
        assertEquals("1", call(screen.webView, "openOnconApp", app).getString("status"));
        Intent web = started(AppCenterTabTest.app, WebViewActivity.class);
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith("http://127.0.0.1/x.html"));

        JSONObject plugin = new JSONObject().put("classname", "com.ralreno.oncon.activity.SelfInfoActivity");
        // A class inside this app opens and answers 1; the next one is outside it, answers 0 and
        // starts nothing.
        assertEquals("1", call(screen.webView, "openViewFromClass", plugin).getString("status"));
        assertTrue(started(screen, SelfInfoActivity.class) != null);
        plugin.put("classname", "com.ralreno.plugin.MainActivity");
        assertEquals("0", call(screen.webView, "openViewFromClass", plugin).getString("status"));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        // With the account overwritten by empty values, the same call answers unlogined in desc
        // instead.
        AccountData.getInstance().save("", "", "", "", "");
        assertEquals("unlogined", call(screen.webView, "openViewFromClass", plugin).getString("desc"));

        assertEquals("1", call(screen.webView, "startAppCenterPage", new JSONObject()).getString("status"));
        assertTrue(started(screen, AppCenterNewFragmentActivity.class) != null);
    }

    @Test
    public void pageReadsTheDeviceBadgesAnAppAndTurnsWithTheDevice() throws Exception {
        storeApps("a1:考勤", "a2:公告");
        WebViewActivity screen = webScreen();
        // The permission, one subscription in slot 0 with a number and an IMEI for slot 0 fill
        // only the first slot, so IMEI2 comes back as an empty string.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(SubscriptionInfoBuilder
                .newBuilder().setId(1).setSimSlotIndex(0).setNumber("13800000000").buildSubscriptionInfo());
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei(0, "860000000000001");
        JSONObject device = call(screen.webView, "getDeviceInfo", new JSONObject());
        assertEquals(Build.MODEL, device.getString("model"));
        assertEquals("860000000000001", device.getString("IMEI1"));
        assertEquals("13800000000", device.getString("mobile1"));
        assertEquals("", device.getString("IMEI2"));

        // The screen starts locked to portrait; enable true makes it follow the sensor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertEquals("1", call(screen.webView, "setWebRotateAble", new JSONObject().put("enable", true))
                .getString("status"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, screen.getRequestedOrientation());

        // index counts the stored apps from 0, so index 1 with apps a1 and a2 badges a2, and num
        // "4" is stored as the number 4.
        JSONObject badge = new JSONObject().put("index", "1").put("num", "4");
        assertEquals("1", call(screen.webView, "setAppBarBadge", badge).getString("status"));
        assertEquals(4, new AppCenterManager(app).getAppNotis().get("a2").num);
        assertEquals("req params num must be number", call(screen.webView, "setAppBarBadge",
                badge.put("num", "x")).getString("desc"));

        // changeAccount clears the session and finishes the web screen, which has started
        // LoginActivity for the next login.
        assertEquals("1", call(screen.webView, "changeAccount", new JSONObject()).getString("status"));
        assertEquals("", AccountData.getInstance().getSessionId());
        assertTrue(screen.isFinishing());
        // another account, of another company, logs in: the app centre shows that company's apps
        BackendServer.get().accounts.addUser("13900000105", "123456", "王五");
        // The new user and the company c105 with its app n1 exist on the backend before the login.
        AppCenterTabTest.ownCompany("13900000105", "c105", "n1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(screen, LoginActivity.class))
                .setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText("13900000105");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        // Login finishes asynchronously; after it the tab grid lists eight cells, the fifth naming
        // the new company's app, and the saved company id is c105.
        await(() -> login.isFinishing());
        assertEquals(Arrays.asList("#办公", "", "", "", "应用n1", "", "", ""), AppCenterTabTest.cells(AppCenterTabTest.openTab()));
        assertEquals("c105", MyApplication.getInstance().preferences.getCompanyId());
    }

    @Test
    public void pageSwitchesTheCompany() throws Exception {
        // Two companies are stored for the user, c601 then c602; their order decides which row the
        // chooser shows second.
        List<CompanyData> companys = new ArrayList<CompanyData>();
        for (String code : new String[]{"c601", "c602"}) {
            CompanyData c = new CompanyData();
            c.enter_code = code;
            c.enter_name = "公司" + code;
            companys.add(c);
        }
        new CompanyListHelper(AccountData.getInstance().getUsername()).replaceAll(companys);
        WebViewActivity screen = webScreen();
        // send without answer, because the reply comes only once a company has been chosen.
        send(screen.webView, "switchEnterprises", new JSONObject());
        SwitchEnterprisesActivity switcher = Robolectric.buildActivity(SwitchEnterprisesActivity.class,
                started(screen, SwitchEnterprisesActivity.class)).setup().get();
        Intent choose = shadowOf(switcher).getNextStartedActivityForResult().intent;
        // The switcher may start other screens for a result first; they are skipped until the
        // ChooseOrganizationActivity intent turns up.
        while (!choose.getComponent().getClassName().equals(ChooseOrganizationActivity.class.getName())) {
            choose = shadowOf(switcher).getNextStartedActivityForResult().intent;
        }
        ChooseOrganizationActivity chooser = Robolectric.buildActivity(ChooseOrganizationActivity.class, choose)
                .setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.list_view);
        // Clicking row 1 chooses the second company, c602, which both the page's answer and the
        // saved company id confirm.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The chooser's result code is handed back to the switcher by hand, with no data; the
        // page's reply follows only then.
        shadowOf(switcher).receiveResult(choose, shadowOf(chooser).getResultCode(), null);
        assertEquals("1", answer(screen.webView).getString("status"));
        assertEquals("c602", MyApplication.getInstance().preferences.getCompanyId());
    }
}
