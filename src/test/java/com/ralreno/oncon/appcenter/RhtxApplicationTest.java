/*
 * Checks that the running Application is RhtxApplication and what its start-up leaves behind: the
 * edition's version name, four guide images, and the portal app's zip in the app directory. It
 * then opens the main screen, which must start the user guide, and taps the portal cell in the
 * app-centre grid. That tap must open a web screen whose url is a file: url of that app's
 * index.html inside the app directory.
 */
package com.ralreno.oncon.appcenter;

import android.content.Intent;
import android.widget.GridView;

import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.UserGuideActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.rhtx.application.RhtxApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import unnamed.AppCenterManager;
import unnamed.AppConstants;

import static com.ralreno.oncon.appcenter.AppCenterTabTest.app;
import static com.ralreno.oncon.appcenter.AppCenterTabTest.openTab;
import static com.ralreno.oncon.appcenter.AppCenterTabTest.started;
import static com.ralreno.oncon.appcenter.AppCenterTabTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** RhtxApplication as the app's Application: its switches, the guide and the bundled app. */
@RunWith(RobolectricTestRunner.class)
public class RhtxApplicationTest {

    @Before
    public void server() throws Exception {
        // Reuses AppCenterTabTest's setup, so the backend and the static app imported from it are
        // ready before each test.
        new AppCenterTabTest().server();
    }

    @Test
    public void startSetsTheEditionAndBundlesThePortalApp() throws Exception {
        assertTrue(app instanceof RhtxApplication);
        assertEquals("4.8.5", AppConstants.versionName);
        assertEquals(4, UserGuideActivity.guideImageIds.length);
        assertTrue(new File(AppCenterManager.appDir, "yx_appid2017101211345846302.zip").exists());
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        assertNotNull(started(main, UserGuideActivity.class));

        GridView grid = openTab();
        tap(grid, "移动门户", false);
        Intent web = started(grid.getContext(), WebViewActivity.class);
        // The url is also the assertion message, so a failure prints it; startsWith allows
        // anything appended after index.html.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url")
                .startsWith("file://" + AppCenterManager.appDir + "yx_appid2017101211345846302/index.html"));
    }
}
