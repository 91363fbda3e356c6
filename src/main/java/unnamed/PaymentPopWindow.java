/*
 * Full-screen popup, shown from the bottom, that presents a payment order and reports the outcome
 * through a PaymentResultListener. Callers construct it, call setOrder to fill the labels, then
 * call show. Close and Back report a map with status "2" and dismiss the window. The pay button
 * dismisses this window and opens a PasswordPopup, which receives the order through setTaskA and
 * forwards its data and close maps unchanged to the same listener.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

//支付
public class PaymentPopWindow extends PopupWindow {

    private Context context;
    PaymentResultListener callback;
    private View contentView;
    PayHelper payManager;
    private OrderRequest orderInfo;
    private ImageView closeButton;
    private TextView amountView;
    private TextView accountTypeView;
    private TextView payAccountView;
    private TextView payTypeView;
    private TextView payButton;

    /**
     * Needs the views found by the constructor, and must run before pay is pressed, since
     * orderInfo goes to the password popup. An orderAmount such as "12.5" is parsed to 12.5 and
     * formatted after the fullwidth yuan sign. A non-numeric amount throws NumberFormatException.
     */
    public void setOrder(OrderRequest order){
        orderInfo = order;
        amountView.setText("\uffe5"+ MoneyUtil.format(Double.valueOf(orderInfo.orderAmount)));
        accountTypeView.setText(R.string.order_enterprise_account);
        payAccountView.setText(orderInfo.merchantId);
        payTypeView.setText(R.string.order_balance);
    }

    public PaymentPopWindow(final Context context, final PaymentResultListener callback) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        contentView = inflater.inflate(R.layout.app_order_payment_popwindow,null);



        closeButton = (ImageView) contentView.findViewById(R.id.pay_title_close);
        amountView = (TextView) contentView.findViewById(R.id.pay_amount);
        accountTypeView = (TextView) contentView.findViewById(R.id.pay_info_account_type_detail);
        payAccountView = (TextView) contentView.findViewById(R.id.pay_info_pay_account_detail);
        payTypeView = (TextView) contentView.findViewById(R.id.pay_info_pay_type_detail);
        payButton = (TextView) contentView.findViewById(R.id.pay_btn);

        this.callback = callback;

        // 设置View
        this.setContentView(contentView);

        // The window resizes when the soft keyboard opens instead of being covered by it.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 需要获取焦点
        this.setFocusable(true);
        // A focusable content view can receive key events, which the Back listener below depends
        // on.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        this.setBackgroundDrawable(null);
        // Lets the popup extend past the screen bounds.
        this.setClippingEnabled(false);
        payManager = createPayManager();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears the cancel before the window goes away.
                callback.onResult(buildCancelParams());
                dismiss();
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // onWithdrawDataCallBack is empty, so withdraw results never reach callback.
                PasswordPopup passwordPopup = new PasswordPopup(context, new PasswordPopup.Callback() {
                    @Override
                    public void onDataCallBack(JsonMap map) {
                        callback.onResult(map);
                    }

                    @Override
                    public void onClose(JsonMap map) {
                        callback.onResult(map);
                    }

                    @Override
                    public void onWithdrawDataCallBack(JsonMap map) {

                    }
                },false);
                // The order passed here is whatever setOrder stored last, or null if it was never
                // called.
                passwordPopup.setTaskA(orderInfo);
                if (passwordPopup != null && !passwordPopup.isShowing()) {
                    passwordPopup.showAtLocation(PaymentPopWindow.this.getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });

        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    callback.onResult(buildCancelParams());
                    dismiss();
                }
                // Returning false leaves the key event unconsumed, so other handlers still see it.
                return false;
            }
        });
    }

    @NonNull
    private PayHelper createPayManager() {
        return new PayHelper(context);
    }

    /**
     * Builds the cancel map shared by close and Back. A JsonException from put is only printed, so
     * the map may come back empty.
     */
    private JsonMap buildCancelParams(){
        JsonMap params = new JsonMap();
        try {
            params.put("status","2");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Skips the call while already showing. The anchor view only supplies the window token;
     * placement is bottom-centred with no offset.
     */
    public void show(){
        if (!isShowing()) {
            showAtLocation(PaymentPopWindow.this.getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public interface PaymentResultListener{
        public void onResult(JsonMap params);
    }
}
