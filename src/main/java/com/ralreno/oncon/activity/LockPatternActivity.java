package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;

import unnamed.AppConstants;
import unnamed.GestureLockPrefs;

/**
 * The gesture-lock check: the nine cells are touched in the stored pattern's order; when it matches, the screen
 * named by the extra "activity" (a class name) opens and this one closes; a wrong pattern is said and starts over.
 */
public class LockPatternActivity extends BaseActivity {

    private final StringBuilder entered = new StringBuilder();
    private String pattern;
    private TextView memo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pattern = new GestureLockPrefs(this).getLockPattern();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        memo = new TextView(this);
        memo.setText(R.string.lock_draw_pattern);
        root.addView(memo);
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        for (int i = 0; i < 9; i++) {
            TextView cell = new TextView(this);
            cell.setText("●");
            cell.setTextSize(36);
            cell.setPadding(40, 40, 40, 40);
            cell.setTag(i);
            cell.setOnClickListener(this);
            grid.addView(cell);
        }
        root.addView(grid);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        entered.append(v.getTag());
        if (entered.length() < pattern.length()) {
            return;
        }
        if (entered.toString().equals(pattern)) {
            try {
                startActivity(new Intent(this, Class.forName(getIntent().getStringExtra("activity"))));
            } catch (Exception e) {
                Log.e(AppConstants.LOG_TAG, "no screen after the lock", e);
            }
            finish();
        } else {
            memo.setText(R.string.lock_pattern_wrong);
        }
        entered.setLength(0);
    }
}
