/*
 * Sets or changes the gesture lock pattern stored by GestureLockPrefs. Whether a pattern is
 * already stored decides the flow. With none, step 0 records a pattern and step 1 confirms it.
 * With one, step 0 checks the old pattern, step 1 records the new one and step 2 confirms it. Each
 * finished drawing arrives in onPatternDetected and is compared by its patternToString form. A
 * confirmed match is saved and the screen closes.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.lockpattern.LockPatternView;

import java.util.List;

import unnamed.GestureLockPrefs;

/**
 * 设置手势密码
 */
public class SetLockPatternActivity extends BaseActivity {

	private LockPatternView lockPatternView;

	private GestureLockPrefs patternStore;

	private TextView memoView;

	/**
	 * This holds the first drawing of the new pattern until the confirming drawing is compared
	 * with it.
	 */
	private String firstPattern;

	/**
	 * Progress is counted only upward. A failed confirmation leaves the step unchanged, so the
	 * user retries against the same first drawing.
	 */
	private int step = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finance_act_setlockpattern);

		memoView = (TextView) findViewById(R.id.memo);
		lockPatternView = (LockPatternView) findViewById(R.id.lpv_lock);
		patternStore = new GestureLockPrefs(this);

		lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

			@Override
			public void onPatternStart() {

			}

			@Override
			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			}

			@Override
			public void onPatternCleared() {
			}

			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				// The store is checked on every drawing. It changes only when a pattern is saved,
				// which is followed at once by finish, so the branch cannot switch in the middle
				// of a flow.
				if (TextUtils.isEmpty(patternStore.getPattern())) {
					if (step == 0) {
						// 设置-输入新密码
						firstPattern = GestureLockPrefs.patternToString(pattern);
						memoView.setText(R.string.f_confirm_new_pwd);
						// The grid is cleared after each accepted drawing so it is empty for the
						// next step.
						lockPatternView.clearPattern();
						step = 1;
					} else if (step == 1) {
						// 设置-确认新密码
						if (firstPattern.equals(GestureLockPrefs.patternToString(pattern))) {
							// 完成
							patternStore.savePattern(pattern);
							memoView.setText(R.string.f_pwd_setted);
							lockPatternView.clearPattern();
							finish();
						} else {
							// 错误
							lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
							memoView.setText(R.string.f_pwd_error);

							// 清除
							lockPatternView.clearPattern();
						}
					}
				} else {
					if (step == 0) {
						// 修改-输入原密码
						if (patternStore.checkPattern(pattern) == 0) {
							lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
							memoView.setText(R.string.f_pwd_error);
							lockPatternView.clearPattern();
						} else {
							// 修改-输入新密码
							memoView.setText(R.string.f_input_new_pwd);
							lockPatternView.clearPattern();
							step = 1;
						}
					} else if (step == 1) {
						// 修改-输入新密码
						firstPattern = GestureLockPrefs.patternToString(pattern);
						memoView.setText(R.string.f_confirm_new_pwd);
						lockPatternView.clearPattern();
						step = 2;
					} else if (step == 2) {
						// 修改-确认新密码
						if (firstPattern.equals(GestureLockPrefs.patternToString(pattern))) {
							// 完成
							patternStore.savePattern(pattern);
							memoView.setText(R.string.f_pwd_setted);
							lockPatternView.clearPattern();
							finish();
						} else {
							// 错误
							lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
							memoView.setText(R.string.f_pwd_error);

							// 清除
							lockPatternView.clearPattern();
						}
					}
				}
			}
		});

		// The first prompt follows the same stored-pattern test that onPatternDetected uses to
		// pick its branch.
		if (TextUtils.isEmpty(patternStore.getPattern())) {
			memoView.setText(R.string.f_set_pwd);
		} else {
			memoView.setText(R.string.f_input_old_pwd);
		}
	}
}
