/*
 * Runs the head-picture flow from the "me" tab through the profile screen to SelfHeadActivity and
 * picks the photo option. A JPEG is handed back as the camera's result through
 * CameraCaptureResult.paths, and the crop screen's result is fed back to the head screen. The test
 * then waits for the success toast and checks the uploaded path on the server, the 600 by 600
 * avatar file, and that the tab's head image has become a bitmap.
 */
package com.ralreno.oncon.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ralreno.camera.CameraIMActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.SelfHeadActivity;
import com.ralreno.oncon.activity.SelfInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import backend.ProfileService;
import unnamed.CameraCallRequest;
import unnamed.CameraCaptureResult;
import unnamed.ImageCropActivity;
import unnamed.LoginManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The head-picture screen: a taken photo is cropped square, uploaded and made the user's head; the "me" tab shows it. */
@RunWith(RobolectricTestRunner.class)
public class SelfHeadTest {

    @Test
    public void aTakenPhotoIsCroppedSquareUploadedAndKept() throws Exception {
        final ProfileService profile = Me.login("13900000621", "小孙").profile;
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        ShadowLooper.idleMainLooper();
        final ImageView tabHead = (ImageView) main.findViewById(R.id.mng_selfinfo_IV_headpic);
        // Before the flow the tab's head is not a bitmap, so the final wait proves the new head
        // reached the tab.
        assertFalse(tabHead.getDrawable() instanceof BitmapDrawable);
        main.findViewById(R.id.more_personInfo).performClick();
        SelfInfoActivity info = Robolectric.buildActivity(SelfInfoActivity.class,
                Me.started(main, SelfInfoActivity.class)).setup().get();
        info.findViewById(R.id.head).performClick();
        SelfHeadActivity screen = Robolectric.buildActivity(SelfHeadActivity.class,
                Me.started(info, SelfHeadActivity.class)).setup().get();
        // The right title button opens the choice popup; clickText picks the photo entry in the
        // topmost window.
        screen.findViewById(R.id.common_title_TV_right).performClick();
        Me.clickText(screen, "拍照");
        Intent camera = Me.started(screen, CameraIMActivity.class);
        assertEquals(257, ((CameraCallRequest) camera.getSerializableExtra("callCameraReq")).type);

        File photo = new File(screen.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // A 1600 by 1000 image, not square, so the crop must change its shape.
        Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The head screen reads the captured paths from this static field; the result intent it
        // gets is empty.
        CameraCaptureResult.paths = Collections.singleton(photo.getPath());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = Me.started(screen, ImageCropActivity.class);
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().get();
        cropper.findViewById(R.id.common_title_TV_right).performClick();
        // Confirming the crop sets RESULT_OK on the cropper.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());

        // Passing the cropper's result back as the crop result is what starts the upload.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        Me.await(() -> "头像已更新".equals(ShadowToast.getTextOfLatestToast()));
        // The server records the uploaded head under a path that starts with "group1/".
        assertEquals(true, profile.detail("13900000621").getString("head_image").startsWith("group1/"));
        Bitmap head = BitmapFactory.decodeFile(LoginManager.getAvatarFile("13900000621", ".png").getPath());
        // The stored avatar is 600 by 600, whatever the 1600 by 1000 input.
        assertEquals(600, head.getWidth());
        assertEquals(600, head.getHeight());
        Me.await(() -> tabHead.getDrawable() instanceof BitmapDrawable);
    }
}
