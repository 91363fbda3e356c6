/*
 * Lists the companies stored for the logged-in user by name. A tap stores the chosen company as
 * the current one, broadcasts the change, answers RESULT_OK and closes.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.db.CompanyListHelper;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import unnamed.BroadcastHelper;

/**
 * 选择企业：列出用户所属的企业，选中的企业成为当前企业（广播 ONCON_MYENTER_CHANGEED，RESULT_OK）
 */
public class ChooseOrganizationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ((TitleView) findViewById(R.id.list_title)).setTitle(getString(R.string.choose_company));
        // The list is read once from the local company table for the username. It is kept final so
        // the click handler can map a row back to its company.
        final ArrayList<CompanyData> companys = new CompanyListHelper(AccountData.getInstance().getUsername())
                .findAll();
        ArrayList<String> names = new ArrayList<String>();
        // Names are added in the list's own order, so a row's position is also the company's index
        // in companys; row 2 is companys.get(2).
        for (CompanyData c : companys) {
            names.add(c.enter_name);
        }
        ListView list = (ListView) findViewById(R.id.list_view);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CompanyData c = companys.get(position);
                // The preferences are updated before the broadcast, so receivers of
                // ONCON_MYENTER_CHANGEED read the new company.
                MyApplication.getInstance().preferences.setCompany(c.enter_code, c.enter_name, c.empid);
                BroadcastHelper.sendBroadcast(ChooseOrganizationActivity.this, new Intent("ONCON_MYENTER_CHANGEED"));
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
