/*
 * An EmptyContentActivity that only supplies the snap-picture title.
 */
package com.ralreno.oncon.activity;

import com.ralreno.oncon.R;

/**
 * 在聊天中发送阅后即焚的图片（本应用尚无其内容）
 */
public class SnapPicImageActivity extends EmptyContentActivity {

    @Override
    protected int titleId() {
        return R.string.snap_pic;
    }
}
