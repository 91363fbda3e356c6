package com.ralreno.oncon.app.luckypacket;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.TitleView;

import unnamed.JsonMap;
import unnamed.LuckyPacket;
import unnamed.PasswordPopup;

/**
 * 发个人红包：extra "data" is the peer (account / mobile); the amount, then the payment password in PasswordPopup,
 * which pays the red packet (payMode "0", PayHelper) from the balance and tells the outcome. The group packet and
 * the transfer are this screen with another packet or pay mode.
 */
public class LuckyPacketPersonActivity extends BaseActivity implements PasswordPopup.Callback {

    protected String target;
    protected EditText amountView;
    protected EditText countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_luckypacket_send);
        target = getIntent().getStringExtra("data");
        amountView = (EditText) findViewById(R.id.amount);
        countView = (EditText) findViewById(R.id.count);
        ((TitleView) findViewById(R.id.title)).setTitle(getString(titleId()));
    }

    protected int titleId() {
        return R.string.luckypacket_person;
    }

    /** "0": the red packet through PayHelper */
    protected String payMode() {
        return "0";
    }

    /** the red packet to pay, from the fields */
    protected LuckyPacket packet(String amount) {
        LuckyPacket packet = new LuckyPacket();
        packet.kind = LuckyPacket.TYPE_NORMAL;
        packet.packetType = LuckyPacket.TYPE_OPEN;
        packet.amount = amount;
        packet.count = "1";
        packet.sendPhone = AccountData.getInstance().getBindphonenumber();
        packet.phoneList.add(target);
        return packet;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.pay) {
            return;
        }
        String amount = amountView.getText().toString().trim();
        if (TextUtils.isEmpty(amount)
                || countView.getVisibility() == View.VISIBLE && TextUtils.isEmpty(countView.getText().toString().trim())) {
            toastToMessage(R.string.luckypacket_fill);
            return;
        }
        PasswordPopup popup = new PasswordPopup(this, this, false);
        popup.setPaymentInfo("1", null, amount, target, payMode(), null, packet(amount), null, null);
        popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClose(JsonMap jsonMap) {
    }

    /** a transfer's outcome (the popup has shown a failure): done once it went through */
    @Override
    public void onDataCallBack(JsonMap jsonMap) {
        if ("1".equals(jsonMap.getString("status"))) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onWithdrawDataCallBack(JsonMap jsonMap) {
    }
}
