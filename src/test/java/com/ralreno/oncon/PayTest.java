package com.ralreno.oncon;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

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
import unnamed.MallPayHelper;
import unnamed.OrderRequest;
import unnamed.PasswordPopup;
import unnamed.RefundOrderRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private Activity activity;
    private final AtomicReference<JsonMap> result = new AtomicReference<JsonMap>();

    @Before
    public void server() throws Exception {
        ApiUrls.setServer(BackendServer.get().url());
        AccountData.getInstance().save("13800000000", "", "13800000000", "s1", "u1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void unpaid() throws Exception {
        Billing.paid(false);
        AppConstants.encryptPassword = false;
    }

    /** the view with id in the topmost window that shows one */
    private View shown(int id) {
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
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0'));
        }
    }

    private JsonMap awaitResult() throws Exception {
        LoginTest.await(() -> result.get() != null);
        return result.getAndSet(null);
    }

    private OrderRequest order(String id, String amount) throws Exception {
        OrderRequest order = new OrderRequest();
        order.parseJson(new JSONObject().put("orderMerchantID", "M001").put("orderID", id).put("orderAmount", amount)
                .put("orderDesc", "咖啡").put("appId", "mall").put("appParam", ""));
        return order;
    }

    /** startOrderPayment as the page starts it: the pay popup, its pay button, then the password */
    private JsonMap payOrder(String id, String password) throws Exception {
        new MallPayHelper(activity).payPacket(order(id, "12.5"), result::set);
        await(R.id.pay_btn);
        assertEquals("\uffe512.50", ((TextView) shown(R.id.pay_amount)).getText().toString());
        shown(R.id.pay_btn).performClick();
        type(password);
        return awaitResult();
    }

    @Test
    public void orderPaymentIsRefusedUnpaidAndGoesThroughPaid() throws Exception {
        JsonMap refused = payOrder("P" + System.nanoTime(), "112233");
        assertEquals("0", refused.getString("status"));
        assertEquals("交易失败:交易未完成，未扣款", ShadowToast.getTextOfLatestToast());

        Billing.paid(true);
        String id = "P" + System.nanoTime();
        JsonMap paid = payOrder(id, "112233");
        assertEquals("1", paid.getString("status"));
        assertEquals(id, new JSONObject(paid.toString()).getJSONObject("resData").getString("orderID"));
    }

    @Test
    public void wrongPasswordAsksAgain() throws Exception {
        new MallPayHelper(activity).payPacket(order("P" + System.nanoTime(), "3"), result::set);
        await(R.id.pay_btn);
        shown(R.id.pay_btn).performClick();
        type("000000");
        LoginTest.await(() -> "支付密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(result.get());

        type("112233");
        assertEquals("0", awaitResult().getString("status"));
    }

    @Test
    public void closingThePasswordPopupCancels() throws Exception {
        new MallPayHelper(activity).payPacket(order("P" + System.nanoTime(), "3"), result::set);
        await(R.id.pay_btn);
        shown(R.id.pay_btn).performClick();
        await(R.id.password_view);
        shown(R.id.pay_title_close).performClick();
        assertEquals("2", awaitResult().getString("status"));
    }

    @Test
    public void paidOrderIsRefunded() throws Exception {
        Billing.paid(true);
        String paid = "P" + System.nanoTime();
        assertEquals("1", payOrder(paid, "112233").getString("status"));

        RefundOrderRequest refund = new RefundOrderRequest();
        refund.parseJson(new JSONObject().put("orderMerchantID", "M001").put("orderAmount", "12.5")
                .put("orderID", "R" + paid).put("oldOrderID", paid).put("appId", "mall").put("appParam", ""));
        new MallPayHelper(activity).refundPacket(refund, result::set);
        await(R.id.pay_btn);
        assertEquals("M001", ((TextView) shown(R.id.pay_info_pay_account_detail)).getText().toString());
        shown(R.id.pay_btn).performClick();
        type("112233");
        assertEquals("1", awaitResult().getString("status"));
    }

    /** a withdrawal to the bound card as YXPay.startTransferToBank starts it */
    private JsonMap withdraw() throws Exception {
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
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        type("112233");
        return awaitResult();
    }

    @Test
    public void withdrawalWithEncryptedPasswordIsRefusedUnpaid() throws Exception {
        AppConstants.encryptPassword = true;
        assertEquals("0", withdraw().getString("status"));
        Billing.paid(true);
        assertEquals("1", withdraw().getString("status"));
    }

    @Test
    public void userWithoutPayAccountGetsTheNotice() throws Exception {
        AccountData.getInstance().save("13900000077", "", "13900000077", "s2", "u2");
        new MallPayHelper(activity).payPacket(order("P" + System.nanoTime(), "3"), result::set);
        await(R.id.pay_subTitle_txt);
        assertEquals(activity.getString(R.string.order_pay_confirm),
                ((TextView) shown(R.id.pay_subTitle_txt)).getText().toString());
        shown(R.id.pay_title_close).performClick();
        assertEquals("2", awaitResult().getString("status"));
    }
}
