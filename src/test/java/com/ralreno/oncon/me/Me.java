package com.ralreno.oncon.me;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.SelfInfoActivity;
import com.ralreno.oncon.data.AccountData;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import unnamed.ApiUrls;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the "me" tests share: a user of their own at the backend stand-in, waiting, started screens, popups. */
class Me {

    /** logs a new user (mobile, password "123456", nickname) in, against the running stand-in */
    static BackendServer login(String mobile, String nickname) throws Exception {
        BackendServer server = BackendServer.get();
        ApiUrls.setServer(server.url());
        server.accounts.addUser(mobile, "123456", nickname);
        AccountData.getInstance().save(mobile, "123456", mobile, "s-" + mobile, "u-" + mobile);
        return server;
    }

    /** runs the main looper until done holds, for at most 10 s */
    static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    /** the personal-info screen, built with the intent that the main screen's "me" tab starts for its profile row */
    static ActivityController<SelfInfoActivity> selfInfo() {
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.more_personInfo).performClick();
        return Robolectric.buildActivity(SelfInfoActivity.class, started(main, SelfInfoActivity.class));
    }

    /** the next activity started from context with the class (earlier others are passed over), null when none */
    static Intent started(Context context, Class<?> activity) {
        for (Intent i; (i = shadowOf((ContextWrapper) context).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                return i;
            }
        }
        return null;
    }

    /** clicks the shown view with the text in activity's topmost window that has one */
    static void clickText(Activity activity, String text) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = find(windows.get(i), text);
            if (v != null) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
