package com.ralreno.oncon.app.luckypacket;

import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;

import unnamed.LuckyPacket;

/**
 * 群里发拼手气红包：extra "data" is the group id; the amount and the number of shares, then paid as the personal
 * red packet is.
 */
public class LuckyPacketGroupActivity extends LuckyPacketPersonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countView.setVisibility(View.VISIBLE);
    }

    @Override
    protected int titleId() {
        return R.string.luckypacket_lucky;
    }

    @Override
    protected LuckyPacket packet(String amount) {
        LuckyPacket packet = super.packet(amount);
        packet.packetType = LuckyPacket.TYPE_RANDOM;
        packet.count = countView.getText().toString().trim();
        packet.phoneList.clear();
        return packet;
    }
}
