/*
 * Builds a bottom popup that shows a payment's amount, description and payee, with one radio
 * button per bound bank card. On confirm it hands off to a PasswordPopup, which carries out the
 * transfer. setPaymentInfo must run before the popup is shown, because the constructor only
 * creates the empty panel. Every outcome of the password popup, and the cancel button's status "2"
 * map, goes to the same PayDialogListener callback.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PaymentData;

import java.util.List;

/**
 * 付款面板：金额、说明和收款人，付款方式（绑定的银行卡，或余额），确认后输入支付密码转账给收款人
 * （PasswordPopup）；结果、或取消（status "2"）交给 PayDialogListener。
 */
public class PayDialog extends PopupWindow {

    public interface PayDialogListener {
        void onFinishPayCallBack(JsonMap result);
    }

    private final Context context;
    private final PayDialogListener listener;
    private final LinearLayout panel;
    private final RadioGroup ways;

    public PayDialog(Context context, PayDialogListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // Panel padding is in pixels. Rows stack top to bottom in the order text() adds them.
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(32, 32, 32, 32);
        ways = new RadioGroup(context);
        setContentView(panel);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup receives input instead of the window beneath it.
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
    }

    /** bindInfoList: the bound cards (JsonMap each, as PayRequest.requestPayInfo gives them), null for the balance */
    @SuppressWarnings("unchecked")
    public void setPaymentInfo(final String amount, final String info, String payeeName, final String payeeID,
                               String opType, final String payType, Object bindInfoList, final String notifyUrl,
                               String reserved) {
        // Clearing both lets setPaymentInfo run again. ways must lose its parent before it is
        // added back to the panel, or addView would throw.
        panel.removeAllViews();
        ways.removeAllViews();
        text(context.getString(R.string.pay_amount, amount)).setTextSize(22);
        text(info);
        text(context.getString(R.string.pay_payee, payeeName));
        final List<JsonMap> cards = (List<JsonMap>) bindInfoList;
        for (int i = 0; cards != null && i < cards.size(); i++) {
            RadioButton way = new RadioButton(context);
            // Ids start at 1, so a checked id maps to cards index id - 1: with two cards, checking
            // the second gives id 2 and cards.get(1). The group reports -1 when nothing is
            // checked.
            way.setId(i + 1);
            way.setText(context.getString(R.string.pay_by_card, cards.get(i).getString("cardNo")));
            ways.addView(way);
        }
        if (cards != null && !cards.isEmpty()) {
            // The first card is preselected, so when cards exist one is chosen from the start.
            // Only a null or empty list leaves nothing checked and pays with the given payType.
            ways.check(1);
        }
        panel.addView(ways);
        TextView confirm = text(context.getString(R.string.pay_confirm));
        confirm.setGravity(Gravity.CENTER);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentData card = null;
                if (cards != null && ways.getCheckedRadioButtonId() > 0) {
                    JsonMap chosen = cards.get(ways.getCheckedRadioButtonId() - 1);
                    card = new PaymentData();
                    card.bankNo = chosen.getString("bankNo");
                    card.bankAccount = chosen.getString("cardNo");
                    card.bankCardToken = chosen.getString("bankCardToken");
                }
                // This panel closes before the password popup opens on the activity's decor view,
                // so context must be an Activity or the cast below fails.
                dismiss();
                PasswordPopup password = new PasswordPopup(context, new PasswordPopup.Callback() {
                    @Override
                    public void onClose(JsonMap jsonMap) {
                        listener.onFinishPayCallBack(jsonMap);
                    }

                    @Override
                    public void onDataCallBack(JsonMap jsonMap) {
                        listener.onFinishPayCallBack(jsonMap);
                    }

                    @Override
                    public void onWithdrawDataCallBack(JsonMap jsonMap) {
                        listener.onFinishPayCallBack(jsonMap);
                    }
                }, false);
                // payMode "1": a transfer to the payee, from the card chosen (payType "0") or the balance
                password.setPaymentInfo(card != null ? "0" : payType, "", amount, payeeID, "1", card, null,
                        notifyUrl, info);
                password.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        });
        TextView cancel = text(context.getString(R.string.cancel));
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Cancel reports only status "2", with no amount or order data.
                JsonMap result = new JsonMap();
                result.put("status", "2");
                listener.onFinishPayCallBack(result);
            }
        });
    }

    /**
     * Appends a padded row to the panel and returns it so the caller can style it or attach a
     * click listener.
     */
    private TextView text(String s) {
        TextView view = new TextView(context);
        view.setText(s);
        view.setPadding(0, 16, 0, 16);
        panel.addView(view);
        return view;
    }
}
