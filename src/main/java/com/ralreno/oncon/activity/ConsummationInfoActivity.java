/*
 * An empty-content screen titled with the self_more_info string.
 */
package com.ralreno.oncon.activity;

import com.ralreno.oncon.R;

/**
 * 完善资料（本应用尚无其内容）
 */
public class ConsummationInfoActivity extends EmptyContentActivity {

    @Override
    protected int titleId() {
        return R.string.self_more_info;
    }
}
