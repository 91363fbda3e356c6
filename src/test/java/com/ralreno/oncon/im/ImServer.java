package com.ralreno.oncon.im;

import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.data.AccountData;

import org.robolectric.RuntimeEnvironment;

import backend.XmppServer;

import static org.junit.Assert.assertTrue;

/** Points the IM core at the prosody of this process and logs a new account in, as the app does after a login. */
public class ImServer {

    private static int count;

    /** a new account on the server: name + a number */
    public static synchronized String account(String name) throws Exception {
        String user = name + (++count);
        XmppServer.get().register(user, "pw");
        return user;
    }

    public static String login(String name) throws Exception {
        IMConfig.getInstance().setServer("127.0.0.1", XmppServer.get().port(), XmppServer.DOMAIN);
        String user = account(name);
        AccountData.getInstance().save(user, "", user, "s", "");
        OnconIMCore.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(OnconIMCore.getInstance().login(user, "pw"));
        return user;
    }
}
