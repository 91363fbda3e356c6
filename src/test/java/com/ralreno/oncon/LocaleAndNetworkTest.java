/*
 * Checks LocaleHelper's saved-language handling and NetworkUtil's view of the connectivity state
 * under Robolectric. The language tests save the JVM default locale and restore it in finally,
 * because it is process-wide. The network test swaps the shadow's active network between a
 * connected LTE mobile network and none, and checks availability, connection type and network type
 * for each. With no network, an ApiRequester post is expected to return the disconnection message
 * in place of a reply.
 */
package com.ralreno.oncon;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;

import unnamed.ApiRequester;
import unnamed.ApiUrls;
import unnamed.LocaleHelper;
import unnamed.NetworkUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocaleAndNetworkTest {

    @Test
    public void theSavedLanguageIsApplied() {
        Application app = RuntimeEnvironment.getApplication();
        Locale before = Locale.getDefault();
        try {
            // With system-following off, the locale saved by applyLocale is what
            // applySavedLanguage puts into the returned context.
            LocaleHelper.setFollowSystemLanguage(app, false);
            LocaleHelper.applyLocale(app, "en", "US");
            assertEquals("en_US", LocaleHelper.getLanguage(app));
            Context context = LocaleHelper.applySavedLanguage(app);
            assertEquals(Locale.US, context.getResources().getConfiguration().getLocales().get(0));
            // BaseActivity reports the same locale in hyphen form, en-US rather than en_US.
            assertEquals("en-US", com.ralreno.oncon.activity.BaseActivity.getLang());

            // With system-following on, the first zh_CN apply counts as a change, and repeating
            // the same language does not.
            LocaleHelper.setFollowSystemLanguage(app, true);
            LocaleHelper.applyLanguage(app, "zh", "CN");
            assertTrue(LocaleHelper.isLanguageChanged(app));
            LocaleHelper.applyLanguage(app, "zh", "CN");
            assertFalse(LocaleHelper.isLanguageChanged(app));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aSavedLanguageWithoutCountryIsApplied() {
        Application app = RuntimeEnvironment.getApplication();
        Locale before = Locale.getDefault();
        try {
            LocaleHelper.setFollowSystemLanguage(app, false);
            // An empty country yields a language-only locale, not one with an empty region.
            LocaleHelper.applyLocale(app, "en", "");
            Context context = LocaleHelper.applySavedLanguage(app);
            assertEquals(new Locale("en"), context.getResources().getConfiguration().getLocales().get(0));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void networkStateFollowsTheConnectivityManager() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(
                Context.CONNECTIVITY_SERVICE));
        // A connected LTE mobile network is expected to read as available, TYPE_MOBILE and "4G".
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtil.isNetworkAvailable(app));
        assertEquals(ConnectivityManager.TYPE_MOBILE, NetworkUtil.getConnectionType(app));
        assertEquals("4G", NetworkUtil.getNetworkType());

        // With no active network the results are false, -1 and "". The request below returns the
        // network_disconnection string instead of calling the server.
        connectivity.setActiveNetworkInfo(null);
        assertFalse(NetworkUtil.isNetworkAvailable(app));
        assertEquals(-1, NetworkUtil.getConnectionType(app));
        assertEquals("", NetworkUtil.getNetworkType());
        assertEquals(app.getString(R.string.network_disconnection), new ApiRequester(app).post(ApiUrls.ACCOUNT_URL, "{}"));
    }
}
