package com.ralreno.oncon.activity;

import com.ralreno.oncon.R;

/**
 * 在聊天中发送位置（本应用尚无其内容）
 */
public class LocInfoActivity extends EmptyContentActivity {

    @Override
    protected int titleId() {
        return R.string.location;
    }
}
