package com.ralreno.oncon.activity;

import com.ralreno.oncon.R;

/**
 * 我的二维码（本应用尚无其内容）
 */
public class MyQRCodeActivity extends EmptyContentActivity {

    @Override
    protected int titleId() {
        return R.string.self_qrcode;
    }
}
