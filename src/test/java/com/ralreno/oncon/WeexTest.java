/*
 * Robolectric tests for the Weex screens. Each test opens a page through WeexSDK or a module call,
 * builds the activity that the recorded start intent names, and idles the main looper so that
 * queued render work runs. It then checks the RenderContainer inside the page's container.
 * bundle() writes a minimal Vue bundle into the app's files directory, and body() reads back what
 * a render produced. Offline cases swap the ConnectivityManager's active network through its
 * shadow and restore it before refreshing.
 */
package com.ralreno.oncon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pili.pldroid.player.widget.PLVideoView;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.weex.ImageAdapter;
import com.ralreno.oncon.weex.WeexFragment;
import com.ralreno.oncon.weex.LocalActivity;
import com.ralreno.oncon.weex.WeexSDK;
import com.ralreno.oncon.weex.WeexViewActivity;
import com.ralreno.oncon.weex.component.YXWXVideo;
import com.ralreno.oncon.weex.component.YXWXWeb;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.ui.component.WXComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.WeexInstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make decoded bitmaps report their real pixel size, which
 * imageAdapterShowsADataUri depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeexTest {

    /**
     * The Robolectric application shared by the helpers and tests for files, system services and
     * started-activity shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call rewrites the same index.js and returns the same path, so tests can call it again
     * just to build the expected address.
     */
    private File bundle() throws Exception {
        File file = new File(app.getFilesDir(), "index.js");
        try (FileWriter w = new FileWriter(file)) {
            // The leading comment header is the Weex convention that selects the Vue framework for
            // the bundle.
            w.write("// { \"framework\": \"Vue\" }\nnew Vue({el: '#root'})\n");
        }
        return file;
    }

    /** the page body that a successful render puts into the page's render container, null before */
    private static View body(ViewGroup container) {
        // Only direct children are searched and the first RenderContainer decides the result; zero
        // or several children inside it also give null.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof RenderContainer) {
                return ((RenderContainer) child).getChildCount() == 1 ? ((RenderContainer) child).getChildAt(0) : null;
            }
        }
        return null;
    }

    @Test
    public void weexTabShowsTheHomePage() {
        // An account is stored before the main screen is built, so the activity is created with
        // that account already saved.
        AccountData.getInstance().save("13800000000", "", "13800000000", "s1", "u1");
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        // The click only queues the tab switch; the looper idle below lets the fragment
        // transaction and the render finish.
        main.findViewById(R.id.tab_weex).performClick();
        ShadowLooper.idleMainLooper();
        // The fragment is found by a tag equal to its class name.
        WeexFragment tab = (WeexFragment) main.getSupportFragmentManager().findFragmentByTag(WeexFragment.class.getName());
        // The url is passed as the failure message so a wrong address is shown when the assertion
        // fails.
        assertTrue(tab.url, tab.url.startsWith("file:///app.js"));
        assertNotNull(body((ViewGroup) tab.getView().findViewById(R.id.weex_Container)));
        assertEquals("工作台", main.getTitle());
    }

    /** the screen the app's last start resolves to, as the system starts it */
    private Intent appStarted() {
        // This takes the intent off the shadow's queue, so each call consumes one start; with no
        // start queued, intent is null and this throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Resolving through the package manager turns the intent into an explicit one for the
        // activity the system would pick, so buildActivity gets a named class.
        return intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    @Test
    public void pageOpensByItsAddress() throws Exception {
        // The http address is only resolved, never built into an activity, so no request is made;
        // appStarted consumes its intent.
        WeexSDK.getInstance().openWeexActivity("http://127.0.0.1/app/index.js");
        assertEquals(WeexViewActivity.class.getName(), appStarted().getComponent().getClassName());

        WeexSDK.getInstance().openWeexActivity("file://" + bundle().getPath());
        WeexViewActivity page = Robolectric.buildActivity(WeexViewActivity.class, appStarted()).setup().get();
        ShadowLooper.idleMainLooper();

        // The page keeps the exact address it was opened with, scheme included.
        assertEquals("file://" + bundle().getPath(), page.path);
        assertNotNull(body((ViewGroup) page.findViewById(R.id.weex_View_Container)
                .findViewById(R.id.fragment_weex_container)));
        assertEquals(View.GONE, page.findViewById(R.id.network_Error_Layout).getVisibility());
    }

    @Test
    public void emptyAddressFinishesWithoutAPage() throws Exception {
        WeexSDK.getInstance().openWeexActivity("file://" + bundle().getPath());
        WeexViewActivity from = Robolectric.buildActivity(WeexViewActivity.class, appStarted()).setup().get();
        // The module call runs with an instance bound to the first page, so the new screen's
        // intent is queued on that activity's shadow.
        WXSDKEngine.callModuleMethod(new WeexInstance(from), "YXEvent", "openWeexUrl", "");
        WeexViewActivity page = Robolectric.buildActivity(WeexViewActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // An empty address makes the page finish before it adds any fragment.
        assertTrue(page.isFinishing());
        assertEquals(0, page.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void offlineShowsTheErrorScreenAndRefreshRendersAgain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before the refresh.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // later.js does not exist yet; it only appears when the bundle is renamed to it after the
        // error screen has been checked.
        File file = new File(app.getFilesDir(), "later.js");
        WeexSDK.getInstance().openWeexActivity("file://" + file.getPath());
        ActivityController<WeexViewActivity> c = Robolectric.buildActivity(WeexViewActivity.class, appStarted())
                .setup();
        ShadowLooper.idleMainLooper();
        WeexViewActivity page = c.get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.network_Error_Layout).getVisibility());
        ViewGroup container = (ViewGroup) page.findViewById(R.id.fragment_weex_container);
        assertEquals(null, body(container));

        // renameTo moves index.js to later.js, so the refreshed page finds a real bundle at the
        // address it was opened with.
        bundle().renameTo(file);
        shadowOf(cm).setActiveNetworkInfo(online);
        page.findViewById(R.id.refresh_Weex_Page).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, page.findViewById(R.id.network_Error_Layout).getVisibility());
        assertNotNull(body(container));
    }

    @Test
    public void refreshWhileThePageStillLoadsKeepsOneSpinner() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Port 0 binds a free port whose connections are accepted but never answered, so the page
        // stays loading while the socket is open.
        try (ServerSocket silent = new ServerSocket(0)) {
            WeexSDK.getInstance().openWeexActivity("http://127.0.0.1:" + silent.getLocalPort() + "/index.js");
            // No looper idle here, so the first load is still pending when refresh is clicked.
            WeexViewActivity page = Robolectric.buildActivity(WeexViewActivity.class, appStarted()).setup().get();
            shadowOf(cm).setActiveNetworkInfo(online);
            page.findViewById(R.id.refresh_Weex_Page).performClick();
            ViewGroup container = (ViewGroup) page.findViewById(R.id.fragment_weex_container);
            // Only direct ProgressBar children are counted; a second spinner added by the refresh
            // would make this 2.
            int spinners = 0;
            for (int i = 0; i < container.getChildCount(); i++) {
                spinners += container.getChildAt(i) instanceof ProgressBar ? 1 : 0;
            }
            assertEquals(1, spinners);
        }
    }

    @Test
    public void localActivityRunsTheBundledPage() {
        LocalActivity local = Robolectric.buildActivity(LocalActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The activity's content root, where the bundled page's RenderContainer is expected.
        ViewGroup content = (ViewGroup) local.findViewById(android.R.id.content);
        assertNotNull(body(content));
    }

    @Test
    public void imageAdapterShowsADataUri() {
        ImageView view = new ImageView(app);
        // The view is 30 by 20, but the bitmap must still be 3 by 2, so the image is decoded at
        // its own size rather than scaled to the view.
        view.setLayoutParams(new ViewGroup.LayoutParams(30, 20));
        new ImageAdapter().setImage("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4"
                + "nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==", view, null, null);
        ShadowLooper.idleMainLooper();
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
    }

    @Test
    public void webComponentLoadsItsSourceAndHandsPageEventsToWeex() throws Exception {
        // Registration under the name YXWeb must come before createComponent looks that name up.
        WXSDKEngine.registerComponent("YXWeb", YXWXWeb.class);
        WeexInstance instance = new WeexInstance(app);
        // Rendering first gives the instance a bundle address, and the relative src is resolved
        // against the bundle's directory as asserted below.
        instance.renderByUrl("page", "file://" + bundle().getPath(), null, null, null);
        ShadowLooper.idleMainLooper();
        // Setting the instance's container view as an activity's content attaches the render to a
        // window before the component is created.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(instance.getContainerView());
        YXWXWeb web = (YXWXWeb) WXSDKEngine.createComponent(instance, "YXWeb",
                Collections.<String, Object>singletonMap("src", "help.html"));
        assertEquals("file://" + new File(bundle().getParentFile(), "help.html").getPath(),
                shadowOf((WebView) web.getHostView()).getLastLoadedUrl());

        ((YXWXWeb) shadowOf((WebView) web.getHostView()).getJavascriptInterface("YXWeb")).fireWeexEvent("picked", "7");
        ShadowLooper.idleMainLooper();
        // The instance records events in arrival order, and the payload is put under the key data.
        WeexInstance.Event event = instance.events.get(0);
        assertEquals(web.getRef(), event.ref);
        assertEquals("picked", event.type);
        assertEquals("7", event.data.get("data"));
    }

    @Test
    public void livePlayerPlaysAnOpenStreamAndFailsAClosedOne() throws Exception {
        WXSDKEngine.registerComponent("YXLivePlayer", YXWXVideo.class);
        WeexInstance instance = new WeexInstance(app);
        int closed;
        // Binding and then closing a socket yields a port with no listener, so the second stream's
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // The first stream uses the backend's host and port with the scheme changed to rtmp.
        String[] streams = {BackendServer.get().url().replace("http:", "rtmp:") + "/live/1",
                "rtmp://127.0.0.1:" + closed + "/live/1"};
        String[] events = {"play", "fail"};
        // Events accumulate on one instance, so iteration i waits for event index i and expects
        // play first, then fail.
        for (int i = 0; i < 2; i++) {
            Map<String, Object> attrs = new HashMap<String, Object>();
            attrs.put("rtmpUrl", streams[i]);
            WXComponent<?> player = WXSDKEngine.createComponent(instance, "YXLivePlayer", attrs);
            player.updateProperties(Collections.<String, Object>singletonMap("playStatus", "play"));
            final int seen = i;
            // This waits, through LoginTest.await, until the instance has recorded more than i
            // events.
            LoginTest.await(() -> instance.events.size() > seen);
            assertEquals(events[i], instance.events.get(i).type);
            // Only the stream from the open backend port is left playing.
            assertEquals(i == 0, ((PLVideoView) player.getHostView()).isPlaying());
        }
    }
}
