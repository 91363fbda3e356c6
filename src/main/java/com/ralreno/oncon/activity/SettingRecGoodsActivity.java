/*
 * An EmptyContentActivity that only supplies the self-address title.
 */
package com.ralreno.oncon.activity;

import com.ralreno.oncon.R;

/**
 * 收货地址（本应用尚无其内容）
 */
public class SettingRecGoodsActivity extends EmptyContentActivity {

    @Override
    protected int titleId() {
        return R.string.self_address;
    }
}
