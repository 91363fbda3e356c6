/*
 * Robolectric tests of the in-app camera screen against the test backend, using native graphics so
 * saved bitmaps hold real pixels. Setup points the API at that backend, builds an ApiRequester
 * with the application and grants camera and microphone permissions. One test takes a time-stamped
 * photo and checks both the result given to the caller and the saved image's pixels. Two tests
 * record video for a page and check the JSON answer given to the page's callback: once with the
 * backend reachable, and once with an address the upload cannot reach.
 */
package com.ralreno.oncon;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.cjt2325.cameralibrary.JCameraView;
import com.ralreno.camera.CameraIMActivity;
import com.ralreno.core.util.js.GetVideo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import unnamed.ApiRequester;
import unnamed.ApiUrls;
import unnamed.CacheDirUtil;
import unnamed.CameraCallRequest;
import unnamed.CameraCaptureResult;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ApiUrls.setServer(BackendServer.get().url());
        // Only building the requester with the application matters here, and the instance is not
        // kept.
        new ApiRequester(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** runs the main looper, 20 ms at a time, until done holds; at most 10 s */
    static void await(Callable<Boolean> done) throws Exception {
        // done is checked before each step, so a condition already true returns without idling,
        // and the 10 ms sleep gives other threads time between looper steps.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    private CameraIMActivity camera(Intent intent) {
        return Robolectric.buildActivity(CameraIMActivity.class, intent).setup().get();
    }

    @Test
    public void photoWithTimeStampGoesBackToTheCaller() throws Exception {
        CameraCallRequest req = new CameraCallRequest();
        req.type = 257;
        req.showTime = true;
        // The fromViewName extra is expected back unchanged in the result intent.
        CameraIMActivity screen = camera(new Intent(app, CameraIMActivity.class).putExtra("callCameraReq", req)
                .putExtra("fromViewName", "selfHead"));
        ((JCameraView) screen.findViewById(R.id.jcameraview)).takePicture();

        // takePicture completes synchronously here, and the screen is already finishing without
        // any looper run.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("selfHead", shadowOf(screen).getResultIntent().getStringExtra("fromViewName"));
        // CameraCaptureResult.paths is static shared state, and its first entry is read as the
        // photo just saved.
        Bitmap photo = BitmapFactory.decodeFile(CameraCaptureResult.paths.iterator().next());
        // Pixel (240, 10) near the top must stay plain gray, untouched by the stamp.
        assertEquals(Color.GRAY, photo.getPixel(240, 10));
        boolean stamped = false;
        // i walks the 480 x 40 strip from row 600 one pixel at a time, so i = 481 gives x 1 and y
        // 601, and the first pixel with red above 200 counts as the stamp.
        for (int i = 0; i < 480 * 40 && !stamped; i++) {
            stamped = Color.red(photo.getPixel(i % 480, 600 + i / 480)) > 200;
        }
        assertTrue("the time is written at the foot", stamped);
    }

    /** records five seconds of video for a page and waits for the page's answer */
    private CameraIMActivity recordForAPage(final List<String> answers) throws Exception {
        // answers::add is passed as the callback, so each answer string the page would get lands
        // in the list.
        GetVideo.getInstance(app, answers::add);
        CameraIMActivity screen = camera(new Intent(app, CameraIMActivity.class).putExtra("type", 258)
                .putExtra("isJs", true));
        JCameraView view = screen.findViewById(R.id.jcameraview);
        view.startRecord();
        // Idling the main looper for five seconds gives the recording its length without waiting
        // in real time.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        view.stopRecord();
        // The answer is not there when stopRecord returns, so the looper is pumped until one
        // arrives.
        await(() -> !answers.isEmpty());
        return screen;
    }

    @Test
    public void videoForAPageIsUploadedAndItsAddressAnswered() throws Exception {
        final List<String> answers = new ArrayList<String>();
        CameraIMActivity screen = recordForAPage(answers);

        JSONObject answer = new JSONObject(answers.get(0));
        // Status "1" marks a successful upload, and videoUrl holds the address the backend serves
        // it from.
        assertEquals("1", answer.getString("status"));
        // The folder CacheDirUtil gives for 3 must hold exactly the one recorded file, which is
        // compared with what is served.
        File[] videos = new File(CacheDirUtil.getDir(app, 3)).listFiles();
        assertEquals(1, videos.length);
        try (InputStream in = new URL(answer.getString("videoUrl")).openStream()) {
            // The buffer is one byte longer than the local file, so any extra bytes served would
            // show in the comparison instead of being cut off.
            byte[] served = new byte[(int) videos[0].length() + 1];
            int n = 0;
            // Reads until read returns 0 or -1, with n the running total: reads of 1000 and then
            // 200 bytes leave n at 1200.
            for (int r; (r = in.read(served, n, served.length - n)) > 0; n += r) {
            }
            assertArrayEquals(Files.readAllBytes(videos[0].toPath()), java.util.Arrays.copyOf(served, n));
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void videoForAPageThatCannotBeUploadedIsAnsweredEmptyAndTheScreenClosed() throws Exception {
        // Port 1 on the loopback address gives the upload an address it cannot reach.
        ApiUrls.setServer("http://127.0.0.1:1");
        try {
            final List<String> answers = new ArrayList<String>();
            CameraIMActivity screen = recordForAPage(answers);
            // The failed upload still answers the page, with status "0", and still closes the
            // screen.
            assertEquals("0", new JSONObject(answers.get(0)).getString("status"));
            assertTrue(screen.isFinishing());
        } finally {
            // The server setting is static, so it is restored even when an assertion fails, which
            // keeps it from leaking into later tests.
            ApiUrls.setServer(BackendServer.get().url());
        }
    }
}
