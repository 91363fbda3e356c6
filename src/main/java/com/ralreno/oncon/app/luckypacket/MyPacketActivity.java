/*
 * Shows the shared empty-content screen, titled with the my_packet string.
 */
package com.ralreno.oncon.app.luckypacket;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.EmptyContentActivity;

/**
 * 我的红包（本应用尚无其内容）
 */
public class MyPacketActivity extends EmptyContentActivity {

    @Override
    protected int titleId() {
        return R.string.my_packet;
    }
}
