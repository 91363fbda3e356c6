/*
 * Checks a drawn gesture against the stored pattern when the drawing is finished. A match opens
 * the screen whose class name is in the "activity" extra, when present, and closes this one. A
 * mismatch marks the grid wrong, shows the error text and clears the grid for another try.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.lockpattern.LockPatternView;

import java.util.List;

import unnamed.AppConstants;
import unnamed.GestureLockPrefs;

/**
 * The gesture-lock check: the stored pattern is drawn on the pattern grid; when it matches, the screen named by the
 * extra "activity" (a class name), if any, opens and this one closes; a wrong pattern is said and starts over.
 */
public class LockPatternActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finance_act_setlockpattern);
        final TextView memo = (TextView) findViewById(R.id.memo);
        memo.setText(R.string.f_set_pwd);
        final LockPatternView grid = (LockPatternView) findViewById(R.id.lpv_lock);
        grid.setOnPatternListener(new LockPatternView.OnPatternListener() {
            // Only the finished pattern matters; the start, cell-added and cleared callbacks do
            // nothing.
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
                // Only a return value of 1 counts as a match; every other value is handled as a
                // wrong pattern.
                if (new GestureLockPrefs(LockPatternActivity.this).checkPattern(pattern) == 1) {
                    try {
                        if (getIntent().hasExtra("activity")) {
                            startActivity(new Intent(LockPatternActivity.this,
                                    Class.forName(getIntent().getStringExtra("activity"))));
                        }
                    } catch (Exception e) {
                        Log.e(AppConstants.LOG_TAG, "no screen after the lock", e);
                    }
                    finish();
                } else {
                    grid.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    memo.setText(R.string.f_pwd_error);
                    grid.clearPattern();
                }
            }
        });
    }
}
