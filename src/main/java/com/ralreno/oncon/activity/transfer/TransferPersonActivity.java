package com.ralreno.oncon.activity.transfer;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.luckypacket.LuckyPacketPersonActivity;

import unnamed.LuckyPacket;

/**
 * 转账：extra "data" is the peer (account / mobile); the amount, then the payment password in PasswordPopup, which
 * transfers it from the balance (payMode "1", PayRequest.requestPayment); the screen closes with RESULT_OK once the
 * transfer went through.
 */
public class TransferPersonActivity extends LuckyPacketPersonActivity {

    @Override
    protected int titleId() {
        return R.string.transfer_person;
    }

    @Override
    protected String payMode() {
        return "1";
    }

    @Override
    protected LuckyPacket packet(String amount) {
        return null;
    }
}
