/*
 * Exercises the personal-info screen against a backend profile service. Each test logs in its own
 * number and seeds or inspects that user's profile record. It then builds SelfInfoActivity through
 * Robolectric and asserts on view texts once its Me.await conditions hold. Sub-screens the screen
 * starts (area picker, nickname editor, password dialog, capture preview) are built from the
 * Intent the screen started. Results are handed back through the shadow by hand, so the checks
 * cover both what is shown and what reaches the profile record.
 */
package com.ralreno.oncon.me;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.ModifyNickActivity;
import com.ralreno.oncon.activity.PreViewBreforeActivity;
import com.ralreno.oncon.activity.SelfInfoActivity;
import com.ralreno.oncon.activity.SettingAreaActivity;
import com.ralreno.oncon.data.HeadBitmapData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import backend.ProfileService;
import unnamed.LoginManager;
import unnamed.PasswordDialog;
import unnamed.UserPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal-info screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SelfInfoTest {

    /**
     * Reads the shown text of a TextView by id; the cast throws ClassCastException if the id names
     * some other kind of view.
     */
    private static String text(SelfInfoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUsersDetailsAndChangesSexAndArea() throws Exception {
        ProfileService profile = Me.login("13900000611", "小陈").profile;
        // The record is seeded before the screen is built so its first load carries sex "2" and a
        // district code with its display name; the assertions below expect "女" for "2", and the
        // display name rather than the code in area_value.
        profile.detail("13900000611").put("sex", "2").put("district", "310000").put("district_zh_cn", "上海");
        final SelfInfoActivity screen = Me.selfInfo().setup().get();
        // The sex and mobile assertions come only after area and nickname show the seeded values,
        // so all four check the same loaded state.
        Me.await(() -> text(screen, R.id.area_value).equals("上海") && text(screen, R.id.nickname).equals("小陈"));
        assertEquals("女", text(screen, R.id.sex_value));
        assertEquals("13900000611", text(screen, R.id.mobile));

        screen.findViewById(R.id.more_sex).performClick();
        // Item 0 of the sex dialog must show "男" and write "1" to the record; together with the
        // seeded "2" this pins both the item order and the stored codes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Me.await(() -> text(screen, R.id.sex_value).equals("男"));
        assertEquals("1", profile.detail("13900000611").getString("sex"));

        screen.findViewById(R.id.more_area).performClick();
        // The picker is expected to have been started by the screen; its Intent is reused so the
        // result can be matched to the request.
        Intent pick = Me.started(screen, SettingAreaActivity.class);
        SettingAreaActivity areas = Robolectric.buildActivity(SettingAreaActivity.class, pick).setup().get();
        ListView list = (ListView) areas.findViewById(R.id.list_view);
        // Position 2 of the list is picked; the picker must then finish with result code 10001.
        list.performItemClick(null, 2, 2);
        assertEquals(10001, shadowOf(areas).getResultCode());
        // Robolectric does not pass results between separately built activities, so the picker's
        // result Intent is delivered by hand through receiveResult.
        shadowOf(screen).receiveResult(pick, 10001, shadowOf(areas).getResultIntent());
        Me.await(() -> text(screen, R.id.area_value).equals("广东"));
        // The screen must show the picked display name and store its code in district, not the
        // name.
        assertEquals("440000", profile.detail("13900000611").getString("district"));
    }

    @Test
    public void theNicknameIsChangedOnItsScreen() throws Exception {
        Me.login("13900000612", "小周");
        // The controller is kept so the screen can be paused and resumed at the end.
        ActivityController<SelfInfoActivity> controller = Me.selfInfo().setup();
        final SelfInfoActivity screen = controller.get();
        Me.await(() -> text(screen, R.id.nickname).equals("小周"));
        screen.findViewById(R.id.nickname_layout).performClick();
        Intent modify = Me.started(screen, ModifyNickActivity.class);
        // The editor receives the current nickname as extra "nickname".
        assertEquals("小周", modify.getStringExtra("nickname"));

        final ModifyNickActivity nick = Robolectric.buildActivity(ModifyNickActivity.class, modify).setup().get();
        ((EditText) nick.findViewById(R.id.nick_input)).setText("周周");
        nick.findViewById(R.id.nick_save).performClick();
        // The editor finishing marks the save as done; the stored nickname is read back only after
        // that.
        Me.await(nick::isFinishing);
        // A fresh login for the same number reads the nickname back through accounts, showing the
        // change reached the server.
        assertEquals("周周", Me.login("13900000612", "周周").accounts.nickname("13900000612"));
        // No activity result is delivered here, so the new nickname must appear on the screen
        // after a pause and resume.
        controller.pause().resume();
        assertEquals("周周", text(screen, R.id.nickname));
    }

    @Test
    public void faceVerificationAsksForTheAccountPasswordAndRecordsTheCapturedFace() throws Exception {
        ProfileService profile = Me.login("13900000613", "小吴").profile;
        // The package manager is made to report a camera before the face path is tried.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        SelfInfoActivity screen = Me.selfInfo().setup().get();
        screen.findViewById(R.id.setting_FaceFeature).performClick();
        // The latest dialog must be the password dialog; the cast fails otherwise.
        PasswordDialog dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
        dialog.getInput().setText("654321");
        dialog.findViewById(R.id.password_ok).performClick();
        assertFalse(dialog.isShowing());
        // A wrong password closes the dialog and shows an alert titled "密码错误".
        AlertDialog wrong = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("密码错误", shadowOf(wrong).getTitle().toString());
        wrong.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the alert re-shows the same dialog only after pending main-looper work runs;
        // its input must then be empty.
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        assertEquals("", dialog.getInput().getText().toString());

        dialog.getInput().setText("123456");
        // With the account password the dialog closes and the capture screen is started.
        dialog.findViewById(R.id.password_ok).performClick();
        assertFalse(dialog.isShowing());
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(PreViewBreforeActivity.class.getName(), capture.getComponent().getClassName());
        PreViewBreforeActivity left = Robolectric.buildActivity(PreViewBreforeActivity.class, capture).setup().get();
        // Closing the first preview with "×" finishes it and leaves the stored face empty.
        Me.clickText(left, "×");
        assertTrue(left.isFinishing());
        assertEquals("", profile.face("13900000613"));

        // A second preview built from the same Intent is a new attempt: "○" captures, and the
        // screen must then show "已认证", set the face flag in UserPrefs and leave a non-empty face
        // at the server.
        PreViewBreforeActivity camera = Robolectric.buildActivity(PreViewBreforeActivity.class, capture).setup().get();
        Me.clickText(camera, "○");
        Me.await(() -> text(screen, R.id.isFaceFeature).equals("已认证"));
        assertTrue(camera.isFinishing());
        assertTrue(new UserPrefs(screen).isFaceRegistered());
        assertFalse(profile.face("13900000613").isEmpty());
    }

    @Test
    public void aRecordedFaceAtTheServerShowsAsVerified() throws Exception {
        // Only the server holds a face here, yet the screen must show it as verified and set the
        // local flag.
        Me.login("13900000614", "小郑").profile.setFace("13900000614", "group1/M00/00/00/face.png");
        final SelfInfoActivity screen = Me.selfInfo().setup().get();
        Me.await(() -> text(screen, R.id.isFaceFeature).equals("已认证"));
        assertTrue(new UserPrefs(screen).isFaceRegistered());
    }

    @Test
    public void theHeadIsShownAgainOnceItsPictureIsLoaded() throws Exception {
        Me.login("13900000615", "小冯");
        // A 10-pixel picture is written at the avatar path LoginManager gives before the screen
        // exists.
        File head = LoginManager.getAvatarFile("13900000615", ".png");
        write(head, 10);
        // Only create() runs, so the screen is not started or resumed.
        SelfInfoActivity screen = Me.selfInfo().create().get();
        // Waits until HeadBitmapData holds this user's head, so the first picture has been read.
        Me.await(() -> HeadBitmapData.getInstance().getHeadBitmap("13900000615") != null);
        // The 200 ms pause separates the two writes in time; the 20-pixel rewrite must then reach
        // the head view once the looper runs.
        Thread.sleep(200);
        write(head, 20);
        ShadowLooper.idleMainLooper();
        ImageView view = (ImageView) screen.findViewById(R.id.head);
        // A width of 20, not 10, shows the view took the rewritten file.
        assertEquals(20, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    /**
     * Writes a blank square PNG of size by size pixels, creating parent folders; the quality
     * argument has no effect for PNG.
     */
    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
