/*
 * Walks through a QR-code web login. ProfileService issues a code, and the main screen's title-bar
 * button starts a scan. The test returns the code as the scan's SCAN_RESULT and answers the
 * confirm screen that opens with confirm or cancel. The server records each answer, and scanning
 * an already confirmed code again brings a toast that the code is no longer valid.
 */
package com.ralreno.oncon.me;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.app.user.QrcodeLoginConfirmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.ProfileService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A web page's QR-code login, scanned with the app centre's scan button, confirmed or cancelled at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QrcodeLoginTest {

    /** scans qrcodeId on the main screen and answers it with button on the screen the scan opens */
    private static void answer(String qrcodeId, int button) throws Exception {
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The title bar's right button starts the scan for a result.
        main.findViewById(R.id.yxTitle_Right_LL_RLRight).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // The code comes back as the scan result, which makes the main screen start the confirm
        // screen.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qrcodeId));
        final QrcodeLoginConfirmActivity screen = Robolectric.buildActivity(QrcodeLoginConfirmActivity.class,
                Me.started(main, QrcodeLoginConfirmActivity.class)).setup().get();
        screen.findViewById(button).performClick();
        // Answering finishes the confirm screen once the server has replied.
        Me.await(screen::isFinishing);
    }

    @Test
    public void aScannedWebLoginIsConfirmedOrCancelledOnce() throws Exception {
        ProfileService profile = Me.login("13900000651", "小吕").profile;
        // Registers an activity for the zxing SCAN action, so a package-manager lookup for that
        // intent finds one.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN"), scanner);
        String confirmed = profile.newQrcode();
        answer(confirmed, R.id.confirm);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        // A confirmed code records the mobile of the account that confirmed it.
        assertEquals("confirmed:13900000651", profile.qrcodeState(confirmed));

        String cancelled = profile.newQrcode();
        answer(cancelled, R.id.cancel);
        assertEquals("cancelled", profile.qrcodeState(cancelled));

        // The same code answered a second time is rejected.
        answer(confirmed, R.id.confirm);
        assertEquals("二维码已失效", ShadowToast.getTextOfLatestToast());
    }
}
