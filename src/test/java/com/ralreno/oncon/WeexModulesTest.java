/*
 * Checks the app's Weex modules end to end. Each test looks up a method by module and method name
 * through WXSDKEngine.callModuleMethod on a WeexInstance bound to a shown WeexViewActivity. It
 * then checks either the method's return value or what was passed to a SimpleJSCallback. The
 * @Before method opens a Weex page through WeexSDK, resolves the intent the app started to its
 * activity class and builds it. So every test starts with a live page, an instance and the
 * logged-in account. Helpers turn callbacks into blocking reads with LoginTest.await and pick up
 * the activities the page starts; tests build those with Robolectric and feed results back to
 * them.
 */
package com.ralreno.oncon;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.ralreno.core.util.js.handler.StartScanBusinessCardActivity;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.ImageVideoShowActivity;
import com.ralreno.oncon.activity.LockPatternActivity;
import com.ralreno.oncon.activity.MyQRCodeActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.me.GestureLockTest;
import com.ralreno.oncon.widget.lockpattern.LockPatternView;
import com.ralreno.oncon.weex.WeexFragmentActivity;
import com.ralreno.oncon.weex.WeexSDK;
import com.ralreno.oncon.weex.WeexViewActivity;
import com.ralreno.oncon.weex.module.WeexIFActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.bridge.SimpleJSCallback;
import com.taobao.weex.bridge.WXBridgeManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import unnamed.AesUtil;
import unnamed.ApiRequester;
import unnamed.ApiUrls;
import unnamed.AppConstants;
import unnamed.ChatItem;
import unnamed.ContactManager2;
import unnamed.GestureLockPrefs;
import unnamed.JsonArray;
import unnamed.JsonMap;
import unnamed.WeexInstance;

import static com.ralreno.oncon.LoginTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Weex modules as the engine calls them: a page's module object, its @JSMethod with the page's JSON. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeexModulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can drive the page's lifecycle (pause, stop, restart, resume), not just read
     * the activity.
     */
    private ActivityController<WeexViewActivity> pageShown;
    private WeexViewActivity page;
    /**
     * The instance every module call goes to; a test that needs another screen's instance replaces
     * it through pageOf.
     */
    private WeexInstance instance;

    @Before
    public void page() throws Exception {
        ApiUrls.setServer(BackendServer.get().url());
        AccountData.getInstance().save("13800000000", "", "13800000000", "s1", "u1");
        // openWeexActivity starts its screen from the application context, so appStarted reads the
        // intent from the application's shadow, not from any activity.
        WeexSDK.getInstance().openWeexActivity("file:///app.js");
        pageShown = Robolectric.buildActivity(WeexViewActivity.class, appStarted()).setup();
        page = pageShown.get();
        // Built on the page rather than taken from it. The pay test renders this instance itself
        // and adds its view to the page.
        instance = new WeexInstance(page);
    }

    /** the next screen the app starts from its application context (a Weex app's page), as the system resolves it */
    private Intent appStarted() {
        // Resolves the started intent through the package manager and writes the resulting
        // activity name into it. The intent handed to buildActivity then names the screen the
        // system would open. A null intent or resolution throws NullPointerException.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    /** the page instance a screen's fragment shows */
    private static WeexInstance pageOf(FragmentActivity screen) throws Exception {
        // Reads the private mWXSDKInstance field of the screen's first fragment by reflection, so
        // calls go to the instance that fragment renders. getDeclaredField only finds a field
        // declared by the fragment's own class.
        Fragment fragment = screen.getSupportFragmentManager().getFragments().get(0);
        Field own = fragment.getClass().getDeclaredField("mWXSDKInstance");
        own.setAccessible(true);
        return (WeexInstance) own.get(fragment);
    }

    private Object call(String module, String method, Object... args) throws Exception {
        // Arguments are passed in the order the module method declares them, callbacks included.
        // The method's return value is handed back for tests that read answers directly.
        return WXSDKEngine.callModuleMethod(instance, module, method, args);
    }

    private SimpleJSCallback callback() {
        // Every callback carries this instance's id and the same name "cb"; tests tell them apart
        // by object, each through its own answers list.
        return new SimpleJSCallback(instance.getInstanceId(), "cb");
    }

    /** the first answer to cb, once there is one */
    private static JsonMap answer(final SimpleJSCallback cb) throws Exception {
        // Only the first answer is returned. Callbacks answered several times, such as uploads,
        // have their answers list read directly instead.
        await(() -> !cb.answers.isEmpty());
        return (JsonMap) cb.answers.get(0);
    }

    private JsonMap answer(String module, String method, String params) throws Exception {
        SimpleJSCallback cb = callback();
        // A null params leaves the JSON argument out, for module methods whose only parameter is
        // the callback.
        if (params == null) {
            call(module, method, cb);
        } else {
            call(module, method, params, cb);
        }
        return answer(cb);
    }

    private Intent started() {
        // Only intents started from the page activity; screens started from the application
        // context are read from shadowOf(app) instead.
        return shadowOf(page).getNextStartedActivity();
    }

    private File picture(String name) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The bitmap is left transparent; these tests only need a readable PNG file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void navigatorPushesOpensTitlesAndPopsPages() throws Exception {
        SimpleJSCallback pushed = callback();
        // A protocol-relative url is expected to gain "http:" and to open WeexViewActivity with
        // the caller's instance id as an extra.
        call("navigator", "push", "{\"url\":\"//127.0.0.1/next.js\"}", pushed);
        Intent next = started();
        assertEquals("http://127.0.0.1/next.js", next.getDataString());
        assertEquals(instance.getInstanceId(), next.getStringExtra("instanceId"));
        assertEquals(WeexViewActivity.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        // push answers the plain string "WX_SUCCESS", while open below answers a map with a
        // "result" key.
        assertEquals("WX_SUCCESS", pushed.last());

        SimpleJSCallback ok = callback();
        SimpleJSCallback failed = callback();
        // open takes separate success and failure callbacks. A tel: url starts a view of that url,
        // and JSON without a url is expected to reach the failure callback with "WX_PARAM_ERR".
        call("navigator", "open", "{\"url\":\"tel:10086\"}", ok, failed);
        assertEquals("tel:10086", started().getDataString());
        assertEquals("WX_SUCCESS", ((JsonMap) ok.last()).getString("result"));
        call("navigator", "open", "{}", ok, failed);
        assertEquals("WX_PARAM_ERR", ((JsonMap) failed.last()).getString("result"));

        // Popping with yixinUrl "root" is expected to finish this page.
        call("navigator", "pop", "{\"yixinUrl\":\"root\"}", callback());
        assertTrue(page.isFinishing());
    }

    @Test
    public void navBarShowsTheTitleAndItemsTellsTheirTapsAndHides() throws Exception {
        // Opening a second Weex app this way yields an intent for WeexFragmentActivity. The loop
        // then runs the same nav bar checks on the plain page and on the fragment-based screen.
        WeexSDK.getInstance().openWeexActivity("", "");
        Intent appPage = appStarted();
        for (int i = 0; i < 2; i++) {
            FragmentActivity screen = i == 0 ? page
                    : Robolectric.buildActivity(WeexFragmentActivity.class, appPage).setup().get();
            // Module calls must go to the instance the current screen shows, or the nav bar
            // changes would land on the other screen.
            instance = pageOf(screen);
            SimpleJSCallback title = callback();
            call("navigator", "setNavBarTitle", "{\"title\":\"审批\"}", title);
            assertEquals("WX_SUCCESS", title.last());
            assertEquals("审批", ((TextView) screen.findViewById(R.id.weex_nav_title)).getText().toString());

            SimpleJSCallback item = callback();
            call("navigator", "setNavBarRightItem", "{\"title\":\"提交\"}", item);
            assertEquals("WX_SUCCESS", item.last());
            ViewGroup right = (ViewGroup) screen.findViewById(R.id.weex_nav_right);
            // The item's title is expected in the right group's second child.
            assertEquals("提交", ((TextView) right.getChildAt(1)).getText().toString());
            // Tapping the right item is expected to fire a "clickrightitem" event on the instance,
            // read as the newest entry of its events list.
            right.performClick();
            assertEquals("clickrightitem", instance.events.get(instance.events.size() - 1).type);
            // The left icon is given as an inline data URL. The main looper is idled before
            // checking that the left group's image view has a drawable.
            call("navigator", "setNavBarLeftItem", "{\"icon\":\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAMAAAAC"
                    + "CAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==\"}", callback());
            ShadowLooper.idleMainLooper();
            assertNotNull(((ImageView) ((ViewGroup) screen.findViewById(R.id.weex_nav_left)).getChildAt(0))
                    .getDrawable());
            // Clearing the right item is expected to hide its group with GONE, the same view that
            // was tapped above.
            call("navigator", "clearNavBarRightItem", "{}", callback());
            assertEquals(View.GONE, right.getVisibility());

            for (int hidden = 1; hidden >= 0; hidden--) {
                // The callback here is the plain id "cb", so its answer is read from the bridge
                // manager's recorded callbacks, newest last.
                call("navigator", "setNavBarHidden", "{\"hidden\":" + hidden + "}", "cb");
                assertEquals("WX_SUCCESS", WXBridgeManager.getInstance().callbacks.get(
                        WXBridgeManager.getInstance().callbacks.size() - 1).data);
                // A second of looper time lets the show or hide finish. Hidden goes 1 then 0, so
                // the bar ends up shown again for the next loop pass.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                assertEquals(hidden == 0, screen.findViewById(R.id.weex_nav_bar).isShown());
            }
        }
    }

    @Test
    public void eventsOpenPagesChatsAndTheCardScan() throws Exception {
        // A plain path given to openWeexUrl is expected to start a screen carrying it as the
        // "path" extra.
        call("YXEvent", "openWeexUrl", "file:///app.js");
        assertEquals("file:///app.js", started().getStringExtra("path"));
        call("YXEvent", "openWebUrl", "{\"url\":\"http://127.0.0.1/h.html\",\"hideTitle\":\"1\"}");
        Intent web = started();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // With hideTitle "1", the opened WebViewActivity is expected to have its web_title view
        // GONE.
        WebViewActivity untitled = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals(View.GONE, untitled.findViewById(R.id.web_title).getVisibility());
        // A bare url string instead of JSON is expected to start nothing.
        call("YXEvent", "openWebUrl", "http://127.0.0.1/h.html");
        assertEquals(null, started());
        // The "event" module's openURL is expected to start an ACTION_VIEW intent for the sms:
        // url.
        call("event", "openURL", "sms:10086");
        assertEquals(Intent.ACTION_VIEW, started().getAction());

        // A chat with three unread messages is stored under g1. Opening chattype "2" for g1 is
        // then expected to pass both the id and that count to IMGroupMessageListActivity.
        ChatItem chat = new ChatItem();
        chat.unreadCount.set(3);
        ContactManager2.getInstance().getChatMap().put("g1", chat);
        call("YXEvent", "openChattingView", "{\"chattype\":\"2\",\"chatacct\":\"g1\"}");
        Intent group = started();
        assertEquals(IMGroupMessageListActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("g1", group.getStringExtra("data"));
        assertEquals(3, group.getIntExtra("unreadMsgCount", 0));

        // The permissions are granted before the scan is asked for. The scan screen's own request
        // is then cancelled, and the page is expected to get status "0".
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SimpleJSCallback card = callback();
        call("YXEvent", "startScanBusinessCard", card);
        StartScanBusinessCardActivity scan = Robolectric.buildActivity(StartScanBusinessCardActivity.class,
                started()).setup().get();
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED,
                null);
        assertEquals("0", answer(card).getString("status"));
    }

    @Test
    public void pageOpensTheAppsScreensByClassAndTheUsersQrCard() throws Exception {
        // openViewFromClass is expected to start whatever activity class name it is given.
        call("YXEvent", "openViewFromClass", "com.ralreno.oncon.activity.SelfInfoActivity");
        assertEquals("com.ralreno.oncon.activity.SelfInfoActivity", started().getComponent().getClassName());

        // opened before the "me" tab, the card shows the account's name from the server
        call("YXEvent", "openMyQRCodeView", "{\"desc\":\"card:13800000000\"}");
        MyQRCodeActivity card = Robolectric.buildActivity(MyQRCodeActivity.class, started()).setup().get();
        TextView name = (TextView) card.findViewById(R.id.qrcode_name);
        // The name arrives from the server after the screen is up, so the test waits for it
        // instead of reading it at once.
        await(() -> "演示用户".equals(name.getText().toString()));
        assertEquals("13800000000", ((TextView) card.findViewById(R.id.qrcode_mobile)).getText().toString());
        // The shown bitmap is decoded with ZXing's QRCodeReader to check it encodes the desc text
        // exactly.
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("card:13800000000", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
    }

    @Test
    public void accountGivesTheUserTheAppAndEncryptedInfo() throws Exception {
        // getUserInfo answers through its callback with the saved account's mobile and the fifth
        // save argument, u1, as userUUID.
        JsonMap user = answer("YXAccount", "getUserInfo", null);
        assertEquals("13800000000", user.getString("mobile"));
        assertEquals("u1", user.getString("userUUID"));
        // getAppInfo returns its map directly, with the package name as appId and the expected
        // version strings.
        JsonMap appInfo = (JsonMap) call("YXAccount", "getAppInfo");
        assertEquals(app.getPackageName(), appInfo.getString("appId"));
        assertEquals("90", appInfo.getString("appVersion"));
        assertEquals("4.8.5", appInfo.getString("appDevVersion"));

        JsonMap custom = answer("YXAccount", "getUserInfo_Custom1", "{\"page\":\"a\"}");
        // resStr is AES-encrypted with ENCRYPT_KEY. Decrypted, it is expected to hold the page's
        // own params together with the account's mobile.
        JSONObject plain = new JSONObject(AesUtil.decrypt(custom.getString("resStr"), AppConstants.ENCRYPT_KEY));
        assertEquals("a", plain.getString("page"));
        assertEquals("13800000000", plain.getString("mobile"));

        // no contacts app to pick from: an empty list
        SimpleJSCallback picked = callback();
        call("YXAccount", "showSelectContactsView", picked);
        assertEquals(0, ((JsonArray) picked.last()).size());
    }

    @Test
    public void sessionAndLocalStoresKeepValuesPerApp() throws Exception {
        // One table of checks runs against both stores. YXSession methods return their answer
        // directly and YXLocal answers through a callback, which is what sync chooses between.
        for (String[] m : new String[][]{{"YXSession", "Sess"}, {"YXLocal", "Local"}}) {
            boolean sync = m[0].equals("YXSession");
            String set = "{\"appid\":\"a1\",\"key\":\"k\",\"value\":\"v\"}";
            JsonMap r = sync ? (JsonMap) call(m[0], "set" + m[1] + "ItemForParams", set)
                    : answer(m[0], "set" + m[1] + "ItemForParams", set);
            assertEquals("1", r.getString("status"));
            // Each row holds a method, its params, the key to read and the expected value. Another
            // appid sees nothing (status "0"), a set without appid is refused, and clearing leaves
            // length 0.
            String[][] asks = {{"get" + m[1] + "ItemForParams", "{\"appid\":\"a1\",\"key\":\"k\"}", "value", "v"},
                    {"get" + m[1] + "ItemForParams", "{\"appid\":\"a2\",\"key\":\"k\"}", "status", "0"},
                    {"get" + m[1] + "AllKeysForParams", "{\"appid\":\"a1\"}", "keys", "[\"k\"]"},
                    {"set" + m[1] + "ItemForParams", "{\"key\":\"k\",\"value\":\"v\"}", "desc", "appid is empty"},
                    {"clear" + m[1] + "StoreForParams", "{\"appid\":\"a1\"}", "status", "1"},
                    {"get" + m[1] + "LengthForParams", "{\"appid\":\"a1\"}", "length", "0"}};
            for (String[] a : asks) {
                r = sync ? (JsonMap) call(m[0], a[0], a[1]) : answer(m[0], a[0], a[1]);
                // The message names module and method, so a failing row can be told apart.
                assertEquals(m[0] + " " + a[0], a[3], r.getString(a[2]));
            }
        }
        // After the loop the local store is written again, and is expected to persist as
        // weex_local/a1 under the files directory.
        answer("YXLocal", "setLocalItemForParams", "{\"appid\":\"a1\",\"key\":\"k\",\"value\":\"v2\"}");
        assertTrue(new File(app.getFilesDir(), "weex_local/a1").exists());
    }

    @Test
    public void dbRunsTheAppsSqlWithItsParameters() throws Exception {
        // Tables belong to one appid: the same select for a2 is expected to answer status "0".
        assertEquals("1", answer("YXDB", "executeSqlForParams",
                "{\"appid\":\"a1\",\"sql\":\"create table t(name text, n integer)\"}").getString("status"));
        // Values go as bound parameters, so the quote in a'b needs no escaping, and the "2" is
        // expected back as 2 from the integer column.
        answer("YXDB", "executeSqlForParams",
                "{\"appid\":\"a1\",\"sql\":\"insert into t values(?, ?)\",\"parameter\":[\"a'b\",\"2\"]}");
        JsonMap rows = answer("YXDB", "executeQuerySqlForParams",
                "{\"appid\":\"a1\",\"sql\":\"select * from t where name=?\",\"parameter\":[\"a'b\"]}");
        assertEquals(2, rows.getJsonArray("data").getJsonMap(0).getIntValue("n"));
        assertEquals("0", answer("YXDB", "executeQuerySqlForParams",
                "{\"appid\":\"a2\",\"sql\":\"select * from t\"}").getString("status"));
    }

    @Test
    public void cacheSavesSelectsByPageAndDeletesItems() throws Exception {
        // Three items are saved under fncode f, in order i1, i2, i3.
        for (String id : new String[]{"i1", "i2", "i3"}) {
            answer("YXCacheData", "saveLCacheitemForParams",
                    "{\"fncode\":\"f\",\"itemid\":\"" + id + "\",\"content\":\"c" + id + "\",\"attachment\":\"\"}");
        }
        // Saving an itemid that already exists under the same fncode is expected to answer status
        // "2".
        assertEquals("2", answer("YXCacheData", "saveLCacheitemForParams",
                "{\"fncode\":\"f\",\"itemid\":\"i1\",\"content\":\"x\"}").getString("status"));
        // Just-saved items match status "1". With itemseq 2 and itemnum 1, the one item returned
        // is expected to be i2, the second saved.
        JsonMap second = answer("YXCacheData", "selectLCacheListForParams",
                "{\"fncode\":\"f\",\"itemstatuslist\":[\"1\"],\"itemseq\":2,\"itemnum\":1}");
        assertEquals("ci2", second.getJsonArray("itemlist").getJsonMap(0).getString("content"));
        // Ids never saved, like zz, are left out, so only i3 comes back.
        JsonArray picked = answer("YXCacheData", "selectLCachedefForParams",
                "{\"fncode\":\"f\",\"itemidlist\":[\"i3\",\"zz\"]}").getJsonArray("itemlist");
        assertEquals(1, picked.size());
        assertEquals("i3", picked.getJsonMap(0).getString("itemid"));
        // Deleting by itemid removes only i1. The later delete by status ["1"] removes the rest.
        answer("YXCacheData", "deleteLCacheForParams", "{\"fncode\":\"f\",\"itemid\":\"i1\"}");
        // Status "0" is expected to select every status, hence the name all.
        String all = "{\"fncode\":\"f\",\"itemstatuslist\":[\"0\"]}";
        // The index answer lists the remaining ids in save order.
        assertEquals(Arrays.asList("i2", "i3"), answer("YXCacheData", "selectLCacheindexForParams", all).get("itemlist"));
        answer("YXCacheData", "deleteLCacheForParams", "{\"fncode\":\"f\",\"itemstatuslist\":[\"1\"]}");
        assertEquals(0, answer("YXCacheData", "selectLCacheindexForParams", all).getJsonArray("itemlist").size());
        // Unparseable params ("{") are expected to answer status "0" instead of throwing.
        assertEquals("0", answer("YXCacheData", "selectLCacheindexForParams", "{").getString("status"));
    }

    @Test
    public void cacheDeleteOfEveryStatusKeepsOtherFncodesItems() throws Exception {
        answer("YXCacheData", "saveLCacheitemForParams", "{\"fncode\":\"g\",\"itemid\":\"k1\",\"content\":\"x\",\"attachment\":\"\"}");
        answer("YXCacheData", "saveLCacheitemForParams", "{\"fncode\":\"f\",\"itemid\":\"j1\",\"content\":\"y\",\"attachment\":\"\"}");
        // A delete with status "0" under fncode f is expected to empty f only; the next assertion
        // shows g's item k1 survives.
        answer("YXCacheData", "deleteLCacheForParams", "{\"fncode\":\"f\",\"itemstatuslist\":[\"0\"]}");
        assertEquals(0, answer("YXCacheData", "selectLCacheindexForParams",
                "{\"fncode\":\"f\",\"itemstatuslist\":[\"0\"]}").getJsonArray("itemlist").size());
        assertEquals(Arrays.asList("k1"), answer("YXCacheData", "selectLCacheindexForParams",
                "{\"fncode\":\"g\",\"itemstatuslist\":[\"0\"]}").get("itemlist"));
    }

    @Test
    public void deviceTellsTheNetworkAndLocationSettingsAndScans() throws Exception {
        // These three return directly; only the status, the presence of wifi_status and the list
        // type are checked, not network values.
        assertEquals("1", ((JsonMap) call("YXDevice", "getNetworkType")).getString("status"));
        assertNotNull(((JsonMap) call("YXDevice", "getWifiStatus")).getString("wifi_status"));
        assertTrue(call("YXDevice", "getNetworkInfo") instanceof JsonArray);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With permission granted and the GPS provider enabled, both flags are expected true,
        // while isYXLocServiceRun is expected false.
        JsonMap loc = answer("YXDevice", "getLocSetting", null);
        assertEquals(true, loc.get("isLocPermissionOn"));
        assertEquals(true, loc.get("isLocSwitchOn"));
        assertEquals(false, loc.get("isYXLocServiceRun"));

        // fncode "1" is expected to open the location source settings; fncode "9" is expected to
        // answer status "0".
        assertEquals("1", answer("YXDevice", "openSysSetting", "{\"fncode\":\"1\"}").getString("status"));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
        assertEquals("0", answer("YXDevice", "openSysSetting", "{\"fncode\":\"9\"}").getString("status"));

        // no scanner app: nothing scanned
        assertEquals("0", answer("YXDevice", "openScan", null).getString("status"));
        // Registering a ResolveInfo for the scan action lets the package manager find a scanner,
        // so openScan now starts it for result.
        Intent scanner = new Intent("com.google.zxing.client.android.SCAN");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.google.zxing.client.android";
        info.activityInfo.name = "CaptureActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(scanner, info);
        SimpleJSCallback scanned = callback();
        call("YXDevice", "openScan", scanned);
        // The main looper is idled before the started intent is read.
        ShadowLooper.idleMainLooper();
        // The SCAN_RESULT extra in the returned intent is expected as the answer's result.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "http://127.0.0.1/card"));
        assertEquals("http://127.0.0.1/card", answer(scanned).getString("result"));
    }

    @Test
    public void locationAnswersTheDevicesPosition() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SimpleJSCallback position = callback();
        // The request is made before any location exists, so its answer has to come from the
        // simulated update that follows.
        call("YXLocation", "getCurrentPosition", "{}", position);
        shadowOf(lm).simulateLocation(fix(22.5431, 114.0579));
        JsonMap at = answer(position);
        assertEquals("1", at.getString("status"));
        // The answer's key is spelled "lontitude"; the tolerance only allows for double rounding.
        assertEquals(114.0579, at.getDoubleValue("lontitude"), 1e-9);
        assertNotNull(at.getString("currenttime"));
        // The answer carries currenttime but no locTime key.
        assertFalse(at.containsKey("locTime"));
        // a second request answers where the device is after it is asked, not the fix it had before
        SimpleJSCallback again = callback();
        call("YXLocation", "getCurrentPosition", "{}", again);
        // Real time and looper time both pass here; an answer at this point could only have come
        // from the earlier location.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(again.answers.isEmpty());
        shadowOf(lm).simulateLocation(fix(31.2304, 121.4737));
        assertEquals(121.4737, answer(again).getDoubleValue("lontitude"), 1e-9);
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Stamped with the current time, so each simulated location carries the time it was made.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void loginWithAndWithoutTheGestureLock() throws Exception {
        // The account has the 0086 prefix with countryCode 86. Password and useGesture are filled
        // in per call by String.format.
        String login = "{\"account\":\"008613800000000\",\"password\":\"%s\",\"countryCode\":\"86\",\"useGesture\":\"%s\"}";
        // A wrong password is expected to answer status "0" with a non-empty loginStatus.
        JsonMap wrong = answer("YXLogIn", "validateAppCredential", String.format(login, "654321", "1"));
        assertEquals("0", wrong.getString("status"));
        assertFalse(wrong.getString("loginStatus").isEmpty());
        // Reset to null, so the empty string read afterwards can only come from the successful
        // login with useGesture "1".
        GestureLockPrefs.loadedPattern = null;
        assertEquals("1", answer("YXLogIn", "validateAppCredential", String.format(login, "123456", "1"))
                .getString("status"));
        // noGesture is expected to stay false after a login with useGesture "1".
        assertFalse(AppConstants.noGesture);
        assertEquals("", GestureLockPrefs.loadedPattern);

        assertEquals("1", answer("YXLogIn", "showGestureLockView", null).getString("status"));
        // Stores the pattern "048" straight into the gesture_lock preferences; the same cells 0,
        // 4, 8 are drawn below.
        app.getSharedPreferences("gesture_lock", Context.MODE_PRIVATE).edit().putString("lock_pattern", "048").commit();
        // leaving the app and coming back asks for the pattern, then goes on where the user was
        pageShown.pause().stop().restart().resume();
        Intent asked = shadowOf(page).getNextStartedActivity();
        assertEquals(LockPatternActivity.class.getName(), asked.getComponent().getClassName());
        ActivityController<LockPatternActivity> back = Robolectric.buildActivity(LockPatternActivity.class, asked)
                .setup();
        // Drawing the stored cells is expected to finish the lock screen without starting another,
        // so the user is back on the page.
        GestureLockTest.draw((LockPatternView) back.get().findViewById(R.id.lpv_lock), 0, 4, 8);
        assertTrue(back.get().isFinishing());
        assertNull(shadowOf(back.get()).getNextStartedActivity());
        back.pause().stop().destroy();
        // without the lock the app comes back as it was
        assertEquals("1", answer("YXLogIn", "validateAppCredential", String.format(login, "123456", "0"))
                .getString("status"));
        ShadowLooper.idleMainLooper();
        pageShown.pause().stop().restart().resume();
        assertNull(shadowOf(page).getNextStartedActivity());
        // showGestureLockView now answers status "0". The next screen started from the application
        // context is still LockPatternActivity, and drawing there is expected to go on to
        // FragmentMainActivity and finish.
        assertEquals("0", answer("YXLogIn", "showGestureLockView", null).getString("status"));
        Intent lock = shadowOf(app).getNextStartedActivity();
        LockPatternActivity screen = Robolectric.buildActivity(LockPatternActivity.class, lock).setup().get();
        GestureLockTest.draw((LockPatternView) screen.findViewById(R.id.lpv_lock), 0, 4, 8);
        assertEquals(FragmentMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent()
                .getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareMenuSharesThePagesLinkAndNoThirdPartyToken() throws Exception {
        call("YXShare", "showShareMenu", "{\"title\":\"通知\",\"desc\":\"明天开会\",\"web_url\":\"http://127.0.0.1/n\"}");
        // The share menu is expected to show as a PopupWindow on the application.
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        ((ViewGroup) panel.getContentView()).getChildAt(0).performClick();
        // Tapping the first entry is expected to start a chooser whose EXTRA_INTENT holds title
        // and web_url joined by a newline; desc is not in the text.
        Intent shared = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("通知\nhttp://127.0.0.1/n", shared.getStringExtra(Intent.EXTRA_TEXT));
        // getUMSDKAccesstoken is expected to answer status "0", with no token.
        assertEquals("0", answer("YX3rdPartySDK", "getUMSDKAccesstoken", null).getString("status"));
    }

    @Test
    public void albumKeepsToMaxNumListsVideosOnlyWhenAskedAndAnswersThePick() throws Exception {
        // Two PNGs are moved into the public DCIM folder, which the album is expected to list.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        for (int i = 0; i < 2; i++) {
            assertTrue(picture("p" + i + ".png").renameTo(new File(dcim, "p" + i + ".png")));
        }
        File video = new File(dcim, "v1.mp4");
        // The video file holds only zero bytes, so its width, height, duration and a frame at
        // 500000 microseconds are registered with ShadowMediaMetadataRetriever.
        java.nio.file.Files.write(video.toPath(), new byte[100]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "40");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "30");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 500000,
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // The same flow runs without and then with video support; only the second run picks
        // anything.
        for (String withVideo : new String[]{"no", "yes"}) {
            SimpleJSCallback album = callback();
            call("YXAlbum", "showAlbumView", "{\"maxNum\":\"2\",\"isSupportVideo\":\"" + withVideo + "\"}", album);
            // WeexIFActivity starts the album for result; its request intent is kept to hand the
            // album's result back to it.
            WeexIFActivity picker = Robolectric.buildActivity(WeexIFActivity.class, started()).setup().get();
            Intent select = shadowOf(picker).getNextStartedActivityForResult().intent;
            FriendCicleSelectImageActivity screen = Robolectric.buildActivity(FriendCicleSelectImageActivity.class,
                    select).setup().get();
            ListView list = (ListView) screen.findViewById(R.id.select_image_list);
            if (withVideo.equals("no")) {
                // Without video only the two pictures are listed and nothing is tapped, so
                // confirming is expected to answer status "0".
                assertEquals(2, list.getCount());
            } else {
                // the video first, then both pictures: the third pick is one too many
                assertEquals(3, list.getCount());
                // Finds the row whose item is the video's path. Tapping it first and then the
                // other two rows leaves two checked under maxNum 2.
                int v = 0;
                while (!video.getPath().equals(list.getItemAtPosition(v))) {
                    v++;
                }
                list.performItemClick(null, v, v);
                for (int i = 0; i < 3; i++) {
                    if (i != v) {
                        list.performItemClick(null, i, i);
                    }
                }
                assertEquals(2, list.getCheckedItemCount());
            }
            // The title's right button confirms. The album's result code and intent go back to the
            // picker, which answers the page and finishes.
            screen.findViewById(R.id.common_title_TV_right).performClick();
            shadowOf(picker).receiveResult(select, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            JsonMap answer = answer(album);
            await(picker::isFinishing);
            if (withVideo.equals("no")) {
                assertEquals("0", answer.getString("status"));
            } else {
                assertEquals("1", answer.getString("status"));
                JsonArray files = answer.getJsonArray("list");
                assertEquals(2, files.size());
                // The list keeps tap order: the video first, then an image with a non-empty
                // thumbnail.
                assertEquals(video.getPath(), files.getJsonMap(0).getString("filePath"));
                assertEquals("video", files.getJsonMap(0).getString("fileType"));
                assertEquals("image", files.getJsonMap(1).getString("fileType"));
                assertFalse(files.getJsonMap(1).getString("thumbnail").isEmpty());
            }
        }
        // The page passes index 2, which is expected to arrive in the viewer intent as 1.
        call("YXAlbum", "viewIPicFile", "{\"index\":2,\"list\":[{\"url\":\"" + new File(dcim, "p0.png") + "\",\"type\":\"image\"},"
                + "{\"url\":\"" + video.getPath() + "\",\"type\":\"video\"}]}", callback());
        Intent viewer = started();
        assertEquals(ImageVideoShowActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("index", 0));
        // the picture shown through Glide, then the viewer left
        ActivityController<ImageVideoShowActivity> shown = Robolectric.buildActivity(ImageVideoShowActivity.class,
                viewer).setup();
        // The pager is the content view's first child and is expected to hold two pages here.
        ViewPager pager = (ViewPager) ((ViewGroup) shown.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getChildCount());
        shown.pause().stop().destroy();
    }

    @Test
    public void fileTransferUploadsDownloadsOpensAndDeletes() throws Exception {
        // Built and discarded before any upload, as in the web page tests.
        new ApiRequester(app);
        File doc = new File(app.getCacheDir(), "doc.txt");
        java.nio.file.Files.write(doc.toPath(), new byte[70000]);
        SimpleJSCallback upload = callback();
        // The second entry has an empty path and is expected to fail on its own while f1 uploads.
        call("YXFileTransfer", "uploadFileList", "[{\"fileId\":\"f1\",\"filePath\":\"" + doc.getPath() + "\"},"
                + "{\"fileId\":\"f2\",\"filePath\":\"\"}]", upload);
        // All answers arrive on one callback. The wait ends once the newest carries queueStatus;
        // the two before it are then the results for f1 and f2.
        await(() -> upload.answers.size() > 1 && ((JsonMap) upload.last()).containsKey("queueStatus"));
        JsonMap sent = ((JsonMap) upload.answers.get(upload.answers.size() - 3)).getJsonMap("objStatus");
        assertEquals("f1", sent.getJsonMap("fileInfo").getString("fileId"));
        assertEquals("YES", sent.getString("isSuccess"));
        assertEquals("path is empty", ((JsonMap) upload.answers.get(upload.answers.size() - 2))
                .getJsonMap("objStatus").getString("error"));
        // With one of the two files failed, the queue is expected to report isSuccess "NO".
        assertEquals("NO", ((JsonMap) upload.last()).getJsonMap("queueStatus").getString("isSuccess"));

        // resData carries the server's fileId; buildDownloadUrl turns it into the url used for
        // download, cache check, open and delete.
        String url = ApiRequester.buildDownloadUrl(new JSONObject(sent.getString("resData")).getString("fileId"));
        SimpleJSCallback progress = callback();
        SimpleJSCallback ok = callback();
        // downloadFile takes progress, success and failure callbacks in that order; only success
        // is read here.
        call("YXFileTransfer", "downloadFile", url, progress, ok, callback());
        assertEquals("YES", answer(ok).getString("isSuccess"));
        // isCacheForFile and deleteFile return "1" or "0" directly. After deleteFile the file is
        // no longer reported as cached.
        assertEquals("1", call("YXFileTransfer", "isCacheForFile", url));
        assertEquals("1", answer("YXFileTransfer", "openFile", url).getString("status"));
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        assertEquals("1", call("YXFileTransfer", "deleteFile", url));
        assertEquals("0", call("YXFileTransfer", "isCacheForFile", url));

        SimpleJSCallback failed = callback();
        // An empty url is expected to reach the failure callback with "url is empty".
        call("YXFileTransfer", "downloadFile", "", callback(), callback(), failed);
        assertEquals("url is empty", answer(failed).getString("error"));
    }

    @Test
    public void fileTransferReportsAnItemWithoutAPathAndStillAnswersTheQueue() throws Exception {
        new ApiRequester(app);
        File doc = new File(app.getCacheDir(), "doc.txt");
        java.nio.file.Files.write(doc.toPath(), new byte[1000]);
        SimpleJSCallback upload = callback();
        // Here f2 has no filePath key at all, not an empty one. It is expected to be reported the
        // same way, and the queue is still answered.
        call("YXFileTransfer", "uploadFileList", "[{\"fileId\":\"f1\",\"filePath\":\"" + doc.getPath() + "\"},"
                + "{\"fileId\":\"f2\"}]", upload);
        await(() -> upload.answers.size() > 1 && ((JsonMap) upload.last()).containsKey("queueStatus"));
        assertEquals("path is empty", ((JsonMap) upload.answers.get(upload.answers.size() - 2))
                .getJsonMap("objStatus").getString("error"));
        assertEquals("NO", ((JsonMap) upload.last()).getJsonMap("queueStatus").getString("isSuccess"));
    }

    @Test
    public void payViewPaysThePayeeFromTheBoundCardAndIsRefusedUnpaid() throws Exception {
        // The instance renders a page and its container is added to the page's content before
        // openPayView is called.
        instance.renderByUrl("page", "file:///app.js", null, null, null);
        ShadowLooper.idleMainLooper();
        ((ViewGroup) page.findViewById(android.R.id.content)).addView(instance.getContainerView());
        SimpleJSCallback paid = callback();
        call("YXPay", "openPayView", "{\"payAmount\":\"8.00\",\"payInfo\":\"会费\",\"payeeName\":\"工会\","
                + "\"payeeID\":\"13900000001\",\"opType\":\"0\",\"payType\":\"1\"}", paid);
        // The pay view is expected as a PopupWindow; the test waits until it is showing.
        await(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        ViewGroup panel = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        // The panel's fourth child holds the payment options. Its first radio button is expected
        // to be the bound card and already checked.
        RadioButton card = (RadioButton) ((ViewGroup) panel.getChildAt(3)).getChildAt(0);
        assertEquals("银行卡 6222020000000001", card.getText().toString());
        assertTrue(card.isChecked());
        // Tapping the fifth child goes on to the password popup.
        panel.getChildAt(4).performClick();
        View box = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.password_view);
        // Each digit is typed as a key event offset from KEYCODE_0 into password_view. After six
        // digits the payment is expected to answer status "0".
        for (char c : "112233".toCharArray()) {
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0'));
        }
        assertEquals("0", answer(paid).getString("status"));
    }
}
