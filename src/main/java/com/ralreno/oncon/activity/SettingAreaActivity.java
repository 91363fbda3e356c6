/*
 * Lists area names; a tap returns result code 10001 carrying that area's name as "areaInfo" and
 * its code as "areaCode", then closes.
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
 * 选择地区：a tap answers result code 10001 with the area's name ("areaInfo") and code ("areaCode").
 */
public class SettingAreaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ((TitleView) findViewById(R.id.list_title)).setTitle(getString(R.string.choose_area));
        // Read as parallel arrays, so names[i] pairs with codes[i]. They must keep the same order,
        // and codes must be at least as long as names, or tapping a later row throws.
        final String[] names = getResources().getStringArray(R.array.area_names);
        final String[] codes = getResources().getStringArray(R.array.area_codes);
        ListView list = (ListView) findViewById(R.id.list_view);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The custom code 10001 is used here, not RESULT_OK, so a caller must compare
                // against 10001.
                setResult(10001, new Intent().putExtra("areaInfo", names[position])
                        .putExtra("areaCode", codes[position]));
                finish();
            }
        });
    }
}
