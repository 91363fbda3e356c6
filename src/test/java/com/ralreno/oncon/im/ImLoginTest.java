/*
 * Logs in through the account-level LoginManager against local backend and XMPP test servers. It
 * checks that the IM connection ends up authenticated as the same phone number. The password is
 * sent AES-encrypted with the app's key. The callback records only the status string; the test
 * waits for status "0" and an authenticated connection, then checks the connection's user
 * localpart.
 */
package com.ralreno.oncon.im;

import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.data.AccountData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.XmppServer;
import unnamed.AesUtil;
import unnamed.ApiUrls;
import unnamed.AppConstants;
import unnamed.LoginManager;

import static org.junit.Assert.assertEquals;

/** A login to the account server logs the account in to the IM server too, with the same name and password. */
@RunWith(RobolectricTestRunner.class)
public class ImLoginTest {

    @After
    public void logout() {
        OnconIMCore.getInstance().logout();
    }

    @Test
    public void anAccountLoginIsAnImLogin() throws Exception {
        ApiUrls.setServer(BackendServer.get().url());
        IMConfig.getInstance().setServer("127.0.0.1", XmppServer.get().port(), XmppServer.DOMAIN);
        BackendServer.get().accounts.addUser("13900000123", "im-pw", "即时");
        // A one-element array lets the anonymous callback store the status where the polling
        // lambda can read it.
        final String[] status = new String[1];
        new LoginManager(RuntimeEnvironment.getApplication()).login("13900000123",
                AesUtil.encrypt("im-pw", AppConstants.passwordKey), "86", true, new LoginManager.LoginCallback() {
                    @Override
                    public void onLogined(String s, String desc, AccountData data) {
                        status[0] = s;
                    }

                    @Override
                    public void onCheckContactsed(String retless, String retdesc, String synccheck, String sw) {
                    }
                });
        final ConnectionManager cm = ConnectionManager.getInstance();
        // Status, user name and connection are checked together because the account reply and the
        // XMPP login can finish at different times.
        IMGroupListTest.await(() -> "0".equals(status[0]) && "13900000123".equals(cm.getUsername())
                && cm.getConnection() != null && cm.getConnection().isAuthenticated());
        assertEquals("13900000123", cm.getConnection().getUser().getLocalpart().toString());
    }
}
