package com.ralreno.oncon.me;

import android.content.Intent;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.user.QrcodeLoginConfirmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.ProfileService;

import static org.junit.Assert.assertEquals;

/** Confirming or cancelling a web page's QR-code login against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QrcodeLoginTest {

    private static void answer(String qrcodeId, int button) throws Exception {
        final QrcodeLoginConfirmActivity screen = Robolectric.buildActivity(QrcodeLoginConfirmActivity.class,
                new Intent().putExtra("qrcodeID", qrcodeId)).setup().get();
        screen.findViewById(button).performClick();
        Me.await(screen::isFinishing);
    }

    @Test
    public void aWebLoginIsConfirmedOrCancelledOnce() throws Exception {
        ProfileService profile = Me.login("13900000651", "小吕").profile;
        String confirmed = profile.newQrcode();
        answer(confirmed, R.id.confirm);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertEquals("confirmed:13900000651", profile.qrcodeState(confirmed));

        String cancelled = profile.newQrcode();
        answer(cancelled, R.id.cancel);
        assertEquals("cancelled", profile.qrcodeState(cancelled));

        answer(confirmed, R.id.confirm);
        assertEquals("二维码已失效", ShadowToast.getTextOfLatestToast());
    }
}
