/*
 * Drives the bridge between a page in WebViewActivity's web view and the app's native screens.
 * Each test hands a function name and JSON to the page with WebPageAppTest's helpers. With send,
 * the answer is read later through answer; call returns it directly. The test then plays through
 * the activities the request starts with Robolectric and checks the JSON the page is answered
 * with. setUp points ApiUrls at BackendServer, saves a logged-in account, grants camera, storage
 * and Bluetooth permissions and opens a fresh web screen. The started helper lets results be fed
 * back with receiveResult to the exact intent the code under test sent.
 */
package com.ralreno.oncon;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.ralreno.camera.CameraIMActivity;
import com.ralreno.core.util.js.GetMultiplePhotos;
import com.ralreno.core.util.js.handler.GetPhoto2Activity;
import com.ralreno.core.util.js.handler.RecognizeBankCardActivity;
import com.ralreno.core.util.js.handler.StartScanBusinessCardActivity;
import com.ralreno.core.util.js.handler.ThirdPluginActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.app.getphoto.GetMultiplePhotosActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.weex.module.WeexIFActivity;
import com.ralreno.rhtx.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.socialize.PlatformConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import unnamed.AlbumImageItem;
import unnamed.AlbumSelectionHolder;
import unnamed.ApiRequester;
import unnamed.ApiUrls;
import unnamed.AppConstants;
import unnamed.CameraCaptureResult;

import static com.ralreno.oncon.appcenter.WebPageAppTest.answer;
import static com.ralreno.oncon.appcenter.WebPageAppTest.call;
import static com.ralreno.oncon.appcenter.WebPageAppTest.send;
import static com.ralreno.oncon.appcenter.WebPageAppTest.webScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A page on the web screen calling the app through WebViewUI: pictures, files, cards, plugins, pay, WeChat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPageCallsTest {

    /**
     * Robolectric's application for this test; it is used for the cache directory, permissions,
     * system services and the popup windows the app shows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private WebViewActivity screen;

    @Before
    public void setUp() throws Exception {
        ApiUrls.setServer(BackendServer.get().url());
        // The instance is discarded, so it is built only for what its constructor sets up before
        // any upload is made.
        new ApiRequester(app);
        AccountData.getInstance().save("13800000000", "", "13800000000", "s1", "u1");
        // Granted before the web screen opens, so the tests exercise the paths where these
        // permissions are already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_CONNECT);
        screen = webScreen();
    }

    /** a 40 x 30 red PNG */
    private File picture(String name) throws Exception {
        // Written into the app's cache directory. The red fill lets a test check the pixels after
        // decoding, and PNG keeps them exact.
        File f = new File(app.getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** the next activity of cls that activity started (others before it passed over) */
    private static Intent started(Activity activity, Class<?> cls) {
        // getNextStartedActivityForResult removes each entry it returns, so intents of other
        // classes met on the way are consumed; null means no activity of cls was started.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (i.intent.getComponent().getClassName().equals(cls.getName())) {
                return i.intent;
            }
        }
        return null;
    }

    @Test
    public void photoFromTheCameraAndThePickersCameraAnswerThePage() throws Exception {
        File photo = picture("p.png");
        // With source "2", the request is expected to go through GetPhoto2Activity, which starts
        // CameraIMActivity with a request of type 257.
        send(screen.webView, "getPhoto2", new JSONObject().put("source", "2"));
        GetPhoto2Activity getPhoto = Robolectric.buildActivity(GetPhoto2Activity.class,
                started(screen, GetPhoto2Activity.class)).setup().get();
        Intent camera = started(getPhoto, CameraIMActivity.class);
        assertEquals(257, ((unnamed.CameraCallRequest) camera.getSerializableExtra("callCameraReq")).type);
        // The captured paths are handed over through the static CameraCaptureResult.paths before
        // the result arrives; the result intent itself stays empty.
        CameraCaptureResult.paths = new HashSet<String>(Arrays.asList(photo.getPath()));
        shadowOf(getPhoto).receiveResult(camera, Activity.RESULT_OK, new Intent());
        JSONObject got = answer(screen.webView);
        assertEquals("1", got.getString("status"));
        assertEquals(photo.getPath(), got.getString("imagePath"));
        // Besides the path, the answer carries a Base64 image. Decoding it and reading pixel (5,
        // 5) checks it really is the red picture.
        byte[] mini = Base64.decode(got.getString("image"), Base64.DEFAULT);
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(mini, 0, mini.length).getPixel(5, 5));

        // startCamera with type "image" goes through WeexIFActivity instead, and its answer is
        // expected to name the file, here p.png.
        send(screen.webView, "startCamera", new JSONObject().put("type", "image"));
        WeexIFActivity picker = Robolectric.buildActivity(WeexIFActivity.class,
                started(screen, WeexIFActivity.class)).setup().get();
        CameraCaptureResult.paths = new HashSet<String>(Arrays.asList(photo.getPath()));
        shadowOf(picker).receiveResult(started(picker, CameraIMActivity.class), Activity.RESULT_OK, new Intent());
        got = answer(screen.webView);
        assertEquals("1", got.getString("status"));
        assertEquals("p.png", got.getString("fileName"));
    }

    @Test
    public void uploadFileListAnswersOnceForAllTheFiles() throws Exception {
        File doc = picture("up.png");
        // The second entry points at a path that doesn't exist. The single answer is expected to
        // list both outcomes in order: f1 uploaded, f2 reported "not exist".
        JSONArray list = new JSONArray().put(new JSONObject().put("fileId", "f1").put("filePath", doc.getPath()))
                .put(new JSONObject().put("fileId", "f2").put("filePath", doc.getPath() + ".gone"));
        JSONArray files = call(screen.webView, "uploadFileList", new JSONObject().put("list", list))
                .getJSONArray("list");
        assertEquals(2, files.length());
        JSONObject sent = files.getJSONObject(0).getJSONObject("objStatus");
        assertEquals("YES", sent.getString("isSuccess"));
        // resData is a JSON string with the server's reply. totalLength is compared as a string
        // with the file's byte count.
        assertEquals("0", new JSONObject(sent.getString("resData")).getString("status"));
        assertEquals(String.valueOf(doc.length()), files.getJSONObject(0).getJSONObject("queueProgress")
                .getString("totalLength"));
        assertEquals("not exist", files.getJSONObject(1).getJSONObject("objStatus").getString("error"));
    }

    @Test
    public void uploadFileListOfMissingFilesOrAFileWithoutAPathIsAnswered() throws Exception {
        JSONObject gone = new JSONObject().put("fileId", "f1").put("filePath", app.getCacheDir() + "/gone.png");
        // Two entries with the same missing path are expected to come back as one list item whose
        // text contains "totalLength <= 0".
        JSONArray files = call(screen.webView, "uploadFileList",
                new JSONObject().put("list", new JSONArray().put(gone).put(gone))).getJSONArray("list");
        assertEquals(1, files.length());
        assertTrue(files.toString(), files.toString().contains("totalLength <= 0"));

        // An entry with no filePath key is reported as "path is empty", and the answer still lists
        // both entries.
        JSONArray list = new JSONArray().put(new JSONObject().put("fileId", "f1")
                .put("filePath", picture("up.png").getPath())).put(new JSONObject().put("fileId", "f2"));
        files = call(screen.webView, "uploadFileList", new JSONObject().put("list", list)).getJSONArray("list");
        assertEquals(2, files.length());
        assertEquals("path is empty", files.getJSONObject(1).getJSONObject("objStatus").getString("error"));
    }

    @Test
    public void bankCardIsReadThroughTheOcrCamera() throws Exception {
        send(screen.webView, "recognizeBankCard", new JSONObject());
        RecognizeBankCardActivity reader = Robolectric.buildActivity(RecognizeBankCardActivity.class,
                started(screen, RecognizeBankCardActivity.class)).setup().get();
        // The reader is expected to start the OCR CameraActivity with contentType "bankCard".
        // Clicking button1 there sets a result code, which is handed back to the reader.
        Intent shoot = started(reader, CameraActivity.class);
        assertEquals("bankCard", shoot.getStringExtra("contentType"));
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shoot).setup().get();
        camera.findViewById(android.R.id.button1).performClick();
        shadowOf(reader).receiveResult(shoot, shadowOf(camera).getResultCode(), null);
        JSONObject card = answer(screen.webView);
        assertEquals("1", card.getString("status"));
        // The card read from the camera is expected to come back with status "1" and
        // bank_card_type 0.
        assertEquals(0, card.getJSONObject("result").getInt("bank_card_type"));
    }

    @Test
    public void bankCardCameraLeftWithoutAPictureIsAnsweredCancelled() throws Exception {
        send(screen.webView, "recognizeBankCard", new JSONObject());
        RecognizeBankCardActivity reader = Robolectric.buildActivity(RecognizeBankCardActivity.class,
                started(screen, RecognizeBankCardActivity.class)).setup().get();
        // Cancelling the camera with no data is expected to answer the page "operate canceled".
        shadowOf(reader).receiveResult(started(reader, CameraActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals("operate canceled", answer(screen.webView).getString("desc"));
    }

    @Test
    public void cardScanPluginsAndTheBluetoothAddress() throws Exception {
        send(screen.webView, "startScanBusinessCard", new JSONObject());
        // Backing out of the card scan screen is expected to answer the page as cancelled.
        Robolectric.buildActivity(StartScanBusinessCardActivity.class,
                started(screen, StartScanBusinessCardActivity.class)).setup().get().onBackPressed();
        assertEquals("operate canceled", answer(screen.webView).getString("desc"));

        // The same JSON serves both plugin calls. thirdPluginAuth is expected to fail with
        // "package not found", and selectBLEDevice with "appid not supported".
        JSONObject auth = new JSONObject().put("appid", "com.asiainfo.cm10085").put("data", new JSONObject());
        send(screen.webView, "thirdPluginAuth", auth);
        Robolectric.buildActivity(ThirdPluginActivity.class, started(screen, ThirdPluginActivity.class)).setup();
        assertEquals("package not found", answer(screen.webView).getString("desc"));
        send(screen.webView, "selectBLEDevice", auth);
        Robolectric.buildActivity(ThirdPluginActivity.class, started(screen, ThirdPluginActivity.class)).setup();
        assertEquals("appid not supported", answer(screen.webView).getString("desc"));

        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // getBDMAC answers with the adapter's address, so setting it on the shadow adapter fixes
        // the expected value.
        shadowOf(adapter).setAddress("00:11:22:33:44:55");
        assertEquals("00:11:22:33:44:55", call(screen.webView, "getBDMAC", new JSONObject()).getString("mac"));
    }

    @Test
    public void orderPaymentAndRefundClosedAreCancelled() throws Exception {
        // nanoTime gives each run a new order ID, even against a server that keeps earlier orders.
        JSONObject order = new JSONObject().put("orderMerchantID", "M001").put("orderID", "W" + System.nanoTime())
                .put("orderAmount", "3").put("orderDesc", "咖啡").put("appId", "mall").put("appParam", "");
        for (String func : new String[]{"startOrderPayment", "startOrderRefund"}) {
            // put changes and returns the same JSONObject, so both payment and refund send
            // oldOrderID "W1" along with the order.
            send(screen.webView, func, order.put("oldOrderID", "W1"));
            // The pay panel is a PopupWindow; the loop waits until it is showing before tapping
            // its close button.
            LoginTest.await(() -> shadowOf(app).getLatestPopupWindow() != null
                    && shadowOf(app).getLatestPopupWindow().isShowing());
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pay_title_close).performClick();
            // Closing the panel through pay_title_close is expected to answer status "2" for both
            // payment and refund.
            assertEquals("2", answer(screen.webView).getString("status"));
        }
    }

    @Test
    public void weixinSignInAndUserInfoTradeWeChatsCodeForATokenForTheAskingPage() throws Exception {
        // The SDK config and AppConstants get the same id that the server's weixin helper
        // authorizes for below.
        PlatformConfig.setWeixin("wx_app_1", "secret");
        AppConstants.weixinAppId = "wx_app_1";
        for (String func : new String[]{"getWXAuth", "getWXUserInfo"}) {
            // getWXAuth uses the screen from setUp; getWXUserInfo gets a new web screen, so each
            // token has to reach the page that asked for it.
            WebViewActivity page = func.equals("getWXAuth") ? screen : webScreen();
            // The call's immediate answer is expected to be status "0"; the token answer comes
            // later, once WXEntryActivity handles the response.
            assertEquals("0", call(page.webView, func, new JSONObject()).getString("status"));

            // WeChat answers the sign-in to the app's wxapi.WXEntryActivity, as the OpenSDK sends it
            SendAuth.Resp resp = new SendAuth.Resp();
            // The server's weixin helper issues a code tied to this openid; the app is expected to
            // trade it for a token whose result carries that openid.
            resp.code = BackendServer.get().weixin.authorize("wx_app_1", "openid_" + func);
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            // The response bundle, target class, content and launch mode are set as the OpenSDK's
            // send expects to build the intent for WXEntryActivity.
            bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = app.getPackageName();
            args.targetClassName = WXEntryActivity.class.getName();
            args.bundle = bundle;
            args.content = "weixin://sendresp";
            args.launchMode = 1;
            final AtomicReference<Intent> delivered = new AtomicReference<Intent>();
            // This context reports WeChat's package name and captures the intent send would start
            // instead of starting it, so the intent can be built into WXEntryActivity.
            MMessageActV2.send(new ContextWrapper(app) {
                @Override
                public String getPackageName() {
                    return "com.tencent.mm";
                }

                @Override
                public void startActivity(Intent intent) {
                    delivered.set(intent);
                }
            }, args);
            page.webView.evaluateJavascript("", null);
            Robolectric.buildActivity(WXEntryActivity.class, delivered.get()).setup();
            // The answer is read on the page that made the request, with status "1" and the openid
            // given to authorize.
            JSONObject token = answer(page.webView);
            assertEquals("1", token.getString("status"));
            assertEquals("openid_" + func, token.getJSONObject("result").getString("openid"));
        }
    }

    @Test
    public void multiplePicturesArePickedForTheirListener() throws Exception {
        File a = picture("a.png");
        File b = picture("b.png");
        final AtomicReference<JSONObject> got = new AtomicReference<JSONObject>();
        // Cleared before getInstance, so nothing left in the class by an earlier test carries over
        // to this screen and listener.
        GetMultiplePhotos.clear();
        // The first argument is expected to reach the album as its show_limit_num extra.
        GetMultiplePhotos.getInstance(screen, got::set).getPhotos("2", "1");
        GetMultiplePhotosActivity pick = Robolectric.buildActivity(GetMultiplePhotosActivity.class,
                started(screen, GetMultiplePhotosActivity.class)).setup().get();
        Intent album = started(pick, FriendCicleSelectImageActivity.class);
        assertEquals("2", album.getStringExtra("show_limit_num"));
        // The picks are handed over through the static AlbumSelectionHolder.selectedItems, not the
        // result intent, so they are added before receiveResult.
        for (File f : new File[]{a, b}) {
            AlbumImageItem item = new AlbumImageItem();
            item.imagePath = f.getPath();
            AlbumSelectionHolder.selectedItems.add(item);
        }
        shadowOf(pick).receiveResult(album, Activity.RESULT_OK, new Intent());
        assertEquals("1", got.get().getString("status"));
        assertEquals(2, got.get().getJSONArray("images").length());
        // The images keep selection order: b was added second and is expected at index 1.
        assertEquals(b.getPath(), got.get().getJSONArray("images").getJSONObject(1).getString("imageName"));
        // Once it has answered, the picker screen is expected to finish itself.
        assertTrue(pick.isFinishing());
    }
}
