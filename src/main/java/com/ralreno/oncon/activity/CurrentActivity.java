/*
 * Shows an empty-content screen titled with the self_recent string.
 */
package com.ralreno.oncon.activity;

import com.ralreno.oncon.R;

/**
 * 最近访问的联系人（本应用尚无其内容）
 */
public class CurrentActivity extends EmptyContentActivity {

    /**
     * EmptyContentActivity.onCreate sets the title bar from this id.
     */
    @Override
    protected int titleId() {
        return R.string.self_recent;
    }
}
