/*
 * Shows the terms for buying the app in "data", with its price, or the free text when the price is
 * empty, plus an agree button. Agreeing calls AppStatusRequest.changeStatus with the company and
 * account ids from settings, the bound phone, the app's id and type, and "0". The callback moves
 * to the UI thread. On a "0" status it stores the returned data as install_status, toasts success
 * and closes. Otherwise it toasts the server's message, or a retry text when that is empty.
 */
package com.ralreno.oncon.activity.appcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.AppSettings;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.widget.TitleView;

import unnamed.ApiResult;
import unnamed.AppStatusRequest;
import unnamed.StringUtil;

/**
 * 购买应用（extra "data"）：显示价格与使用条款，同意后向服务器购买；成功后关闭，失败时提示服务器的原因
 */
public class BuyAppAgreeTermActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        // The caller must supply this extra; app is dereferenced on the next line.
        final PersonAppData app = (PersonAppData) getIntent().getSerializableExtra("data");
        ((TitleView) findViewById(R.id.text_title)).setTitle(app.app_name);
        String price = StringUtil.isEmpty(app.price) ? getString(R.string.appcenter_more_app_free) : app.price;
        ((TextView) findViewById(R.id.text_content)).setText(getString(R.string.buy_app_terms, app.app_name, price));
        Button agree = (Button) findViewById(R.id.text_button);
        agree.setText(R.string.buy_app_agree);
        agree.setVisibility(View.VISIBLE);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(app);
            }
        });
    }

    private void buy(final PersonAppData app) {
        AppSettings settings = MyApplication.getInstance().preferences;
        new AppStatusRequest(this, new AppStatusRequest.Callback() {
            @Override
            public void finish(final ApiResult result) {
                // The toasts and finish are posted with runOnUiThread, so the callback itself can
                // run on any thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("0".equals(result.getStatus())) {
                            app.install_status = (String) result.getData();
                            Toast.makeText(BuyAppAgreeTermActivity.this, R.string.moreapp_buy_seccuss,
                                    Toast.LENGTH_SHORT).show();
                            // Qualified because the callback's own method is also named finish.
                            BuyAppAgreeTermActivity.this.finish();
                        } else {
                            Toast.makeText(BuyAppAgreeTermActivity.this, StringUtil.isEmpty(result.getMessage())
                                    ? getString(R.string.moreapp_buy_fail_rebuy) : result.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).changeStatus(settings.getCompanyId(), settings.getAccountId(),
                AccountData.getInstance().getBindphonenumber(), app.app_id, app.app_type, "0");
    }
}
