/*
 * Runs the payment screens end to end against a local BackendServer whose Billing switch decides
 * whether a payment goes through. Each test starts a flow: a MallPayHelper order or refund, a
 * withdrawal PasswordPopup, or a red packet or transfer opened from the chat panel. It then finds
 * the flow's popups by scanning the window manager's windows, types the six-digit password as key
 * events, and waits for the JsonMap the callback puts into result. The tests expect status "0"
 * when refused or failed, "1" when paid and "2" when closed. Billing and the encryption flag are
 * static, so both are reset after every test.
 */
package com.ralreno.oncon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.im.ChatTest;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.app.im.ui.common.ChatPanelTest;
import com.ralreno.oncon.data.AccountData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import backend.Billing;
import unnamed.ApiUrls;
import unnamed.AppConstants;
import unnamed.JsonMap;
import unnamed.LuckyPacket;
import unnamed.MallPayHelper;
import unnamed.OrderRequest;
import unnamed.PasswordPopup;
import unnamed.PayUserAdapter;
import unnamed.PayUserInfo;
import unnamed.RefundOrderRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private Activity activity;
    /**
     * Set by each flow's callback and cleared by awaitResult, so one test can wait for several
     * results in turn.
     */
    private final AtomicReference<JsonMap> result = new AtomicReference<JsonMap>();

    @Before
    public void server() throws Exception {
        // Points the API at the local server before any request is made, and saves account data
        // with phone 13800000000, the number the grabber test later uses as the bound phone.
        ApiUrls.setServer(BackendServer.get().url());
        AccountData.getInstance().save("13800000000", "", "13800000000", "s1", "u1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void unpaid() throws Exception {
        // Both switches are static and would otherwise carry over into the next test.
        Billing.paid(false);
        AppConstants.encryptPassword = false;
    }

    /** the view with id in the topmost window that shows one */
    private View shown(int id) {
        // Walks from the last window added back to the first, so a popup shown over the activity
        // wins over a view with the same id beneath it; views that are not shown are skipped.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = windows.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    private void await(int id) throws Exception {
        LoginTest.await(() -> shown(id) != null);
    }

    /** types the password into the password popup */
    private void type(String password) throws Exception {
        await(R.id.password_view);
        View box = shown(R.id.password_view);
        for (char c : password.toCharArray()) {
            // Only digits map correctly: '3' gives KEYCODE_0 + 3, which is KEYCODE_3, and other
            // characters would land on unrelated key codes. Only ACTION_DOWN is sent.
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0'));
        }
    }

    private JsonMap awaitResult() throws Exception {
        LoginTest.await(() -> result.get() != null);
        // Clearing the reference makes the next awaitResult wait for a new callback instead of
        // returning the old map.
        return result.getAndSet(null);
    }

    private OrderRequest order(String id, String amount) throws Exception {
        OrderRequest order = new OrderRequest();
        // The order arrives as the JSON fields parseJson reads, with the amount passed as a
        // string.
        order.parseJson(new JSONObject().put("orderMerchantID", "M001").put("orderID", id).put("orderAmount", amount)
                .put("orderDesc", "咖啡").put("appId", "mall").put("appParam", ""));
        return order;
    }

    /** startOrderPayment as the page starts it: the pay popup, its pay button, then the password */
    private JsonMap payOrder(String id, String password) throws Exception {
        new MallPayHelper(activity).payPacket(order(id, "12.5"), result::set);
        await(R.id.pay_btn);
        // The amount 12.5 is shown with two decimals, 12.50, before the pay button is pressed.
        assertEquals("\uffe512.50", ((TextView) shown(R.id.pay_amount)).getText().toString());
        shown(R.id.pay_btn).performClick();
        type(password);
        return awaitResult();
    }

    @Test
    public void orderPaymentIsRefusedUnpaidAndGoesThroughPaid() throws Exception {
        JsonMap refused = payOrder("P" + System.nanoTime(), "112233");
        // While Billing is unpaid the server refuses the order, the status is "0" and the failure
        // toast is shown.
        assertEquals("0", refused.getString("status"));
        assertEquals("交易失败:交易未完成，未扣款", ShadowToast.getTextOfLatestToast());

        Billing.paid(true);
        String id = "P" + System.nanoTime();
        JsonMap paid = payOrder(id, "112233");
        assertEquals("1", paid.getString("status"));
        // The order id comes back inside resData of the result map's JSON form.
        assertEquals(id, new JSONObject(paid.toString()).getJSONObject("resData").getString("orderID"));
    }

    @Test
    public void wrongPasswordAsksAgain() throws Exception {
        new MallPayHelper(activity).payPacket(order("P" + System.nanoTime(), "3"), result::set);
        await(R.id.pay_btn);
        shown(R.id.pay_btn).performClick();
        type("000000");
        // A wrong password leaves the flow open: a toast asks again and no result is delivered
        // yet.
        LoginTest.await(() -> "支付密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(result.get());

        type("112233");
        // The second, correct password still ends in "0" because Billing is unpaid.
        assertEquals("0", awaitResult().getString("status"));
    }

    @Test
    public void closingThePasswordPopupCancels() throws Exception {
        new MallPayHelper(activity).payPacket(order("P" + System.nanoTime(), "3"), result::set);
        await(R.id.pay_btn);
        shown(R.id.pay_btn).performClick();
        await(R.id.password_view);
        // Closing the popup once the password view is up gives status "2".
        shown(R.id.pay_title_close).performClick();
        assertEquals("2", awaitResult().getString("status"));
    }

    @Test
    public void paidOrderIsRefunded() throws Exception {
        Billing.paid(true);
        String paid = "P" + System.nanoTime();
        // The order is paid first so that the refund names a paid order as oldOrderID; the
        // refund's own id is that id with R in front.
        assertEquals("1", payOrder(paid, "112233").getString("status"));

        RefundOrderRequest refund = new RefundOrderRequest();
        refund.parseJson(new JSONObject().put("orderMerchantID", "M001").put("orderAmount", "12.5")
                .put("orderID", "R" + paid).put("oldOrderID", paid).put("appId", "mall").put("appParam", ""));
        new MallPayHelper(activity).refundPacket(refund, result::set);
        await(R.id.pay_btn);
        // The refund popup shows the merchant id, M001, on its account line.
        assertEquals("M001", ((TextView) shown(R.id.pay_info_pay_account_detail)).getText().toString());
        shown(R.id.pay_btn).performClick();
        type("112233");
        assertEquals("1", awaitResult().getString("status"));
    }

    /** a withdrawal to the bound card as YXPay.startTransferToBank starts it */
    private JsonMap withdraw() throws Exception {
        // Only onWithdrawDataCallBack records the result, and onClose and onDataCallBack do
        // nothing, so any result seen here comes through the withdrawal callback.
        PasswordPopup popup = new PasswordPopup(activity, new PasswordPopup.Callback() {
            public void onClose(JsonMap map) {
            }

            public void onDataCallBack(JsonMap map) {
            }

            public void onWithdrawDataCallBack(JsonMap map) {
                result.set(map);
            }
        }, true);
        popup.setBasicInfo("1", "100.00", "0", "B001", "6222020000000001");
        // Shown at the bottom of the activity's decor view, so it becomes one of the windows that
        // shown() scans.
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        type("112233");
        return awaitResult();
    }

    @Test
    public void withdrawalWithEncryptedPasswordIsRefusedUnpaid() throws Exception {
        // With encryption on, the outcome still follows Billing: "0" while unpaid, then "1" once
        // paid.
        AppConstants.encryptPassword = true;
        assertEquals("0", withdraw().getString("status"));
        Billing.paid(true);
        assertEquals("1", withdraw().getString("status"));
    }

    @Test
    public void withdrawalWithoutNetworkReportsFailure() throws Exception {
        // A null active network makes the device look offline before the popup opens.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("0", withdraw().getString("status"));
    }

    @Test
    public void orderPaymentWhoseKeyFetchFailsReportsFailure() throws Exception {
        AppConstants.encryptPassword = true;
        new MallPayHelper(activity).payPacket(order("P" + System.nanoTime(), "12.5"), result::set);
        await(R.id.pay_btn);
        shown(R.id.pay_btn).performClick();
        // The network is removed only after the pay popup is up, with encryption on, so the
        // failure comes when the password is submitted.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type("112233");
        assertEquals("0", awaitResult().getString("status"));
    }

    @Test
    public void userWithoutPayAccountGetsTheNotice() throws Exception {
        // Replaces the saved account with another phone; the popup then shows the
        // order_pay_confirm text in its subtitle, and closing it gives "2".
        AccountData.getInstance().save("13900000077", "", "13900000077", "s2", "u2");
        new MallPayHelper(activity).payPacket(order("P" + System.nanoTime(), "3"), result::set);
        await(R.id.pay_subTitle_txt);
        assertEquals(activity.getString(R.string.order_pay_confirm),
                ((TextView) shown(R.id.pay_subTitle_txt)).getText().toString());
        shown(R.id.pay_title_close).performClick();
        assertEquals("2", awaitResult().getString("status"));
    }

    /** the screen the chat's "+" panel starts from tile, the amount (and count) typed, paid with the password */
    @SuppressWarnings("unchecked")
    private Activity send(String tile, String peer, String amount, String count) throws Exception {
        // Opens a chat with the peer and taps the named tile on its "+" panel to get the intent
        // that tile starts.
        Activity chat = ChatTest.open("1", peer);
        Intent open = ChatPanelTest.tap(chat, ChatPanelTest.panel(chat), tile).intent;
        // The activity field is replaced by the started screen so that shown(), which type()
        // relies on, searches that screen's windows for the password popup.
        activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                open.getComponent().getClassName()), open).setup().get();
        ((TextView) activity.findViewById(R.id.amount)).setText(amount);
        ((TextView) activity.findViewById(R.id.count)).setText(count);
        activity.findViewById(R.id.pay).performClick();
        type("112233");
        return activity;
    }

    @Test
    public void redPacketIsRefusedUnpaidAndGoesThroughPaid() throws Exception {
        // The same send is run twice: unpaid it ends in the failure toast, paid it ends in the
        // success toast.
        send("红包", "13900000001", "10", "1");
        LoginTest.await(() -> "交易失败:交易未完成，未扣款".equals(ShadowToast.getTextOfLatestToast()));
        Billing.paid(true);
        send("红包", "13900000001", "10", "1");
        LoginTest.await(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void transferIsRefusedUnpaidAndClosesItsScreenPaid() throws Exception {
        // A transfer passes an empty count, and when refused its screen stays open.
        Activity refused = send("转账", "13900000001", "5", "");
        LoginTest.await(() -> "交易失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());
        Billing.paid(true);
        Activity paid = send("转账", "13900000001", "5", "");
        // Once paid, the transfer screen finishes with RESULT_OK.
        LoginTest.await(paid::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
    }

    private static PayUserInfo payUser(String phone, String amount, boolean mostLucky) {
        PayUserInfo user = new PayUserInfo();
        user.phone = phone;
        user.amount = amount;
        user.mostLucky = mostLucky;
        return user;
    }

    @Test
    public void packetGrabbersShowNamesAmountsMyMarkAndMostLucky() throws Exception {
        SIXmppMessage hello = new SIXmppMessage();
        hello.id = "m1";
        hello.time = System.currentTimeMillis();
        hello.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
        // A stored message from 13900000001 gives that phone the display name the adapter shows;
        // no message is stored for 13800000000, and its row shows the bare number.
        IMDataDB.getInstance().insertMessage("13900000001", "小王", hello, SIXmppThreadInfo.Type.P2P);
        LuckyPacket packet = new LuckyPacket();
        packet.bindedPhone = "13800000000";
        packet.sendPhone = "13900000001";
        packet.payUsers.add(payUser("13900000001", "3.50", true));
        packet.payUsers.add(payUser("13800000000", "1.20", false));
        PayUserAdapter adapter = new PayUserAdapter(activity, packet.payUsers);
        View wang = adapter.getView(0, null, null), me = adapter.getView(1, null, null);
        assertEquals("小王", ((TextView) wang.findViewById(R.id.name)).getText().toString());
        assertEquals("3.50元已领取", ((TextView) wang.findViewById(R.id.money)).getText().toString());
        // record is visible only on the bound phone's row, and mostLucky only on the row flagged
        // mostLucky.
        assertEquals(View.INVISIBLE, wang.findViewById(R.id.record).getVisibility());
        assertEquals(View.VISIBLE, wang.findViewById(R.id.mostLucky).getVisibility());
        assertEquals("13800000000", ((TextView) me.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, me.findViewById(R.id.record).getVisibility());
        assertEquals(View.INVISIBLE, me.findViewById(R.id.mostLucky).getVisibility());

        // canGrab is false while the bound phone is among the pay users, and true once that entry
        // at index 1 is removed.
        assertFalse(packet.canGrab());
        packet.payUsers.remove(1);
        assertTrue(packet.canGrab());
    }
}
