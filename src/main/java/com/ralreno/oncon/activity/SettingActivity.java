/*
 * Shows a settings list with a single row; tapping it opens SetLockPatternActivity.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;

/**
 * 设置：the gesture-lock row opens SetLockPatternActivity (set, or change the pattern).
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ((TitleView) findViewById(R.id.list_title)).setTitle(getString(R.string.setting));
        ListView list = (ListView) findViewById(R.id.list_view);
        // The list is built from a fixed one-element array, so the only row is the gesture lock,
        // and the click handler doesn't check position.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                new String[]{getString(R.string.gesture_lock)}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(SettingActivity.this, SetLockPatternActivity.class));
            }
        });
    }
}
