/*
 * Runs the app's account, token and call-record requests against BackendServer under Robolectric
 * and checks the status strings and reply JSON that come back. The @Before method points ApiUrls
 * at the server's url. Each test then drives ApiTask, UserAccountApi, ApiService or
 * PhoneBindCheckTask, and reads back what the server stored through its accounts and calls
 * helpers. Callback-based calls are made blocking: their value goes into an atomic holder, and
 * LoginTest.await is relied on to return only once a condition on that holder holds.
 */
package com.ralreno.oncon;

import android.app.Activity;

import com.ralreno.oncon.data.AccountData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import backend.BackendServer;
import unnamed.AesUtil;
import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.ApiService;
import unnamed.ApiTask;
import unnamed.ApiUrls;
import unnamed.AppConstants;
import unnamed.CallActionHolder;
import unnamed.CallRecord;
import unnamed.PhoneBindCheckTask;
import unnamed.UserAccountApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerCallTest {

    @Before
    public void server() throws Exception {
        // Runs before each test, so every request the test builds goes to BackendServer's url.
        ApiUrls.setServer(BackendServer.get().url());
    }

    /** one ApiTask call, its result as RequestTask's callback hands it over */
    private static ApiResult run(Activity activity, Consumer<ApiTask> call) throws Exception {
        // Stays null until the task's callback delivers, which is the condition awaited below; the
        // first result set is the one returned.
        final AtomicReference<ApiResult> result = new AtomicReference<ApiResult>();
        // The caller's lambda chooses which request to start on the task; result::set is the
        // task's completion callback.
        call.accept(new ApiTask(activity, result::set));
        LoginTest.await(() -> result.get() != null);
        return result.get();
    }

    /**
     * The cast only holds for requests whose reply data is a JSON object; any other data type
     * throws ClassCastException.
     */
    private static JSONObject reply(ApiResult result) {
        return (JSONObject) result.getData();
    }

    @Test
    public void registerVerifyAndLoginThroughApiTask() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String mobile = "13900000001";
        // sendVerifyCode answers synchronously; the code it caused is then read straight from the
        // server's account store for this mobile.
        assertEquals("0", new UserAccountApi(activity).sendVerifyCode(mobile).getStatus());
        String code = BackendServer.get().accounts.lastCode(mobile);

        // Appending a "0" always makes the code wrong, so status "1" is expected before the
        // correct code gives "0".
        assertEquals("1", run(activity, t -> t.verifyCode(mobile, code + "0")).getStatus());
        assertEquals("0", run(activity, t -> t.verifyCode(mobile, code)).getStatus());
        assertEquals("0", run(activity, t -> t.register(mobile, code)).getStatus());
        assertEquals("0", run(activity, t -> t.updateProfile(mobile, "新用户", "abc123", "abc123")).getStatus());
        // The password goes AES-encrypted with AppConstants.passwordKey and must match the
        // "abc123" set by updateProfile just above.
        ApiResult login = run(activity, t -> t.login(mobile, AesUtil.encrypt("abc123", AppConstants.passwordKey)));

        assertEquals("0", login.getStatus());
        assertEquals("新用户", reply(login).getString("nickname"));
        // Waits until the latest dialog shown during these requests is no longer showing.
        LoginTest.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anExpiredTokenIsFetchedAgain() throws Exception {
        ApiService api = new ApiService(RuntimeEnvironment.getApplication());
        // The encryption prefix depends on the method name: m1_get_userinfo is expected to get
        // "encryption1.0:", while m1_contact_login below expects "encryption2.0:".
        assertTrue(ApiRequester.encryptBody("m1_get_userinfo", "{}").startsWith("encryption1.0:"));
        assertEquals("0", api.getInfo("13800000000").getStatus());

        // After expireTokens, the first getInfo is expected to report "44007" and the very next
        // identical call to succeed, so the client must get a new token between the two.
        BackendServer.get().expireTokens();
        assertEquals("44007", api.getInfo("13800000000").getStatus());
        ApiResult info = api.getInfo("13800000000");
        assertEquals("0", info.getStatus());
        assertEquals("演示用户", reply(info).getString("nickname"));

        assertTrue(ApiRequester.encryptBody("m1_contact_login", "{}").startsWith("encryption2.0:"));
        ApiResult login = api.login("13800000000", AesUtil.encrypt("123456", AppConstants.passwordKey));
        assertEquals("13800000000", reply(login).getString("mobile"));
    }

    @Test
    public void homepageShowIsTheAccounts() throws Exception {
        // The user exists on the server and is also saved locally as the current account, because
        // queryHomepage takes no mobile and asks for that account.
        BackendServer.get().accounts.addUser("13900000002", "123456", "首页");
        AccountData.getInstance().save("13900000002", "123456", "13900000002", "s-2", "u-2");
        UserAccountApi api = new UserAccountApi(RuntimeEnvironment.getApplication());
        // Changing homepage_show on the server between the two queries shows each answer is read
        // from the server at call time.
        BackendServer.get().accounts.setHomepageShow("13900000002", "0");
        assertEquals("0", reply(api.queryHomepage()).getString("homepage_show"));
        BackendServer.get().accounts.setHomepageShow("13900000002", "1");
        assertEquals("1", reply(api.queryHomepage()).getString("homepage_show"));
    }

    /**
     * Runs one PhoneBindCheckTask and returns once onResult has been called, whatever its result
     * string.
     */
    private static void checkBindPhone() throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        new PhoneBindCheckTask() {
            @Override
            protected void onResult(String result) {
                done.set(true);
            }
        }.execute();
        LoginTest.await(done::get);
    }

    @Test
    public void phoneBindCheckReportsTheCallRecord() throws Exception {
        // A rejected incoming voice call is left pending in CallActionHolder for the bind check to
        // report.
        CallRecord record = new CallRecord();
        record.opType = CallRecord.CallOpType.REJECT;
        record.callType = CallRecord.CallMediaType.VOICE;
        record.callId = "call-1";
        record.peerNumber = "13700000000";
        record.direction = Call.Dir.Incoming;
        CallActionHolder.getInstance().currentRecord = record;

        // With the third save argument empty, the check is expected to leave the pending record in
        // place, the very same object.
        AccountData.getInstance().save("13800000000", "", "", "", "");
        checkBindPhone();
        assertSame(record, CallActionHolder.getInstance().currentRecord);

        // Once the third argument holds the mobile, the check is expected to upload the record and
        // clear currentRecord.
        AccountData.getInstance().save("13800000000", "", "13800000000", "", "");
        checkBindPhone();
        assertNull(CallActionHolder.getInstance().currentRecord);
        List<JSONObject> records = BackendServer.get().calls.records("13800000000");
        // The newest record the server keeps for this mobile is the one just sent; direction
        // travels as the enum name and opType as its ordinal.
        JSONObject last = records.get(records.size() - 1);
        assertEquals("call-1", last.getString("callId"));
        assertEquals("Incoming", last.getString("direction"));
        assertEquals(CallRecord.CallOpType.REJECT.ordinal(), last.getInt("opType"));
        // The uploaded record is expected to carry no endCallTimeInMil key at all.
        assertFalse(last.has("endCallTimeInMil"));
    }
}
