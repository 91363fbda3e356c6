/*
 * Lists store apps with their install state and opens MoreAppDetailActivity for the tapped one.
 * With loadMode 1, the normalized "name" extra is both the title and the developer filter given to
 * getStoreApps. Otherwise the filter is an empty string and the title is the app-manage text. The
 * fetch runs on a worker thread, and a "0" result is shown on the UI thread; any other status
 * leaves the list empty.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.ApiUrls;
import unnamed.StringUtil;

/**
 * 应用管理：当前企业可用的全部应用（extra "loadMode" 为 1 时只列开发者 extra "name" 的应用）及其状态，
 * 点击进入应用详情（安装、购买、打开）
 */
public class MoreAppByClassActivity extends BaseActivity {

    /**
     * Holds the PersonAppData behind each row, in the same order as the adapter's strings, so a
     * row position indexes it directly.
     */
    private final ArrayList<PersonAppData> apps = new ArrayList<PersonAppData>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        final String developer = getIntent().getIntExtra("loadMode", 0) == 1
                ? StringUtil.normalize(getIntent().getStringExtra("name")) : "";
        ((TitleView) findViewById(R.id.list_title)).setTitle(developer.isEmpty()
                ? getString(R.string.app_manage) : developer);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.list_view);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MoreAppByClassActivity.this, MoreAppDetailActivity.class);
                intent.putExtra("data", apps.get(position));
                startActivity(intent);
            }
        });
        new Thread() {
            @Override
            public void run() {
                final ApiResult result = new ApiUrls(MoreAppByClassActivity.this).getStoreApps(developer);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("0".equals(result.getStatus())) {
                            show((ArrayList<PersonAppData>) result.getData());
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Replaces both lists together. install_status "1" picks label 1 and "2" picks label 2 of
     * app_install_states; anything else, null included, picks 0.
     */
    private void show(ArrayList<PersonAppData> data) {
        apps.clear();
        apps.addAll(data);
        adapter.clear();
        String[] states = getResources().getStringArray(R.array.app_install_states);
        for (PersonAppData app : apps) {
            int state = "1".equals(app.install_status) ? 1 : "2".equals(app.install_status) ? 2 : 0;
            // Only in state 0 does a non-empty price replace the state text. For example, status
            // null with price "6" shows the name followed by "6", while an app with status "1"
            // shows states[1] even when priced.
            adapter.add(app.app_name + "  " + (state == 0 && !StringUtil.isEmpty(app.price) ? app.price
                    : states[state]));
        }
    }
}
