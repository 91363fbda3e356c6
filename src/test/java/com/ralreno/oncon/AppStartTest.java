/*
 * Robolectric test that the running application is the app's singleton, and that the package's
 * launcher intent targets the main activity. It then starts that activity from the launch intent
 * and checks that it tops the app's activity stack and that the first child of its title view
 * shows the app name.
 */
package com.ralreno.oncon;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getInstance());
        // The login is saved before launch, so the main screen starts with a stored account.
        AccountData.getInstance().save("13800000000", "", "13800000000", "session", "uuid");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FragmentMainActivity.class.getName(), launch.getComponent().getClassName());

        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class, launch).setup().get();
        assertSame(main, MyApplication.getInstance().activityStackManager.getTopActivity());
        assertEquals(app.getString(R.string.app_name), ((TextView) ((ViewGroup) main.findViewById(R.id.title)).getChildAt(0)).getText().toString());
    }
}
