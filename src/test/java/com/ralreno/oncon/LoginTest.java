/*
 * Runs the login screen against the BackendServer, starting from a main screen that has no saved
 * login and so opens LoginActivity. One test checks that a valid login finishes the screen, opens
 * the main screen and stores the account and session. The other checks that a wrong password keeps
 * the screen open with a toast and no session. await() polls a condition while idling the main
 * looper. GlobalSearchTest also uses it to wait for searches.
 */
package com.ralreno.oncon;

import android.content.Intent;
import android.widget.EditText;

import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.data.AccountData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.ApiUrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void server() throws Exception {
        ApiUrls.setServer(BackendServer.get().url());
    }

    /** runs the main looper until done holds, for at most 10 s */
    static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The condition is checked before each wait, so a condition already true returns at once.
        // Each round asserts the 10 s deadline has not passed, runs queued main-looper work so
        // callbacks can happen, then sleeps 20 ms.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    private LoginActivity loginScreen() {
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        // The main screen built with no saved login is expected to start LoginActivity. The intent
        // it started is then used to build that screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    @Test
    public void loginStoresTheAccountAndOpensTheMainScreen() throws Exception {
        final LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.login_account)).setText("13800000000");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        // Login runs asynchronously, so the test waits until the screen finishes before checking
        // what it started and stored.
        await(() -> login.isFinishing());

        assertEquals(FragmentMainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800000000", AccountData.getInstance().getBindphonenumber());
        assertTrue(AccountData.getInstance().getSessionId().length() > 0);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        final LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.login_account)).setText("13800000000");
        ((EditText) login.findViewById(R.id.login_password)).setText("654321");
        login.findViewById(R.id.login_button).performClick();
        // Waits until the login button is enabled again, the only sign here that the refused
        // attempt has returned.
        await(() -> login.findViewById(R.id.login_button).isEnabled());

        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing());
        // A refused login stores no session.
        assertEquals("", AccountData.getInstance().getSessionId());
    }
}
