/*
 * An EmptyContentActivity that only supplies the my-collections title.
 */
package com.ralreno.oncon.activity;

import com.ralreno.oncon.R;

/**
 * 我的收藏（本应用尚无其内容）
 */
public class MyCollectionsActivity extends EmptyContentActivity {

    @Override
    protected int titleId() {
        return R.string.my_coll;
    }
}
