/*
 * Screen where the user accepts or rejects a login started by scanning a QR code. It reads the
 * code's id from the launching intent, and each button starts a ConfirmTask that sends the id and
 * the choice to QrcodeLoginApi in the background. When the request returns, the screen hides the
 * progress dialog, shows a toast with success or the server's message, and closes whether the
 * request succeeded or not.
 */
package com.ralreno.oncon.app.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import unnamed.ApiResult;
import unnamed.QrcodeLoginApi;

/**
 * @Description: 二维码登陆确认界面
 */
public class QrcodeLoginConfirmActivity extends BaseActivity {
    String qrcodeId;

    TitleView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initTitleBar looks up the title view.
        initContentView(R.layout.app_user_qrcode_login_confirm);

        initViews();
        initTitleBar();
        readQrcodeId();
        setupListeners();
    }

    public void initTitleBar() {
        titleView = (TitleView) findViewById(R.id.title);
        titleView.setBG(R.color.transparent);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.leftView.getLayoutParams();
        // Shrinks the title's left view to 15dp square with a 20dp left margin.
        params.width = getResources().getDimensionPixelSize(R.dimen.dp15);
        params.height = getResources().getDimensionPixelSize(R.dimen.dp15);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp20);
        titleView.leftView.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void readQrcodeId() {
        // An intent without the qrcodeID extra leaves an empty id, which is still sent.
        qrcodeId = getIntent().hasExtra("qrcodeID") ? getIntent().getStringExtra("qrcodeID") : "";
    }

    public void initViews() {
    }

    public void setupListeners() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.confirm) {
            // Only confirm shows the wait dialog.
            showProgressDialog(R.string.wait, true);
            // A String[] passed to the Object varargs becomes the params array itself, so
            // doInBackground can cast it back to String[].
            new ConfirmTask().execute(new String[]{"1"});
        } else if (v.getId() == R.id.cancel) {
            new ConfirmTask().execute(new String[]{"2"});
        }
    }

    class ConfirmTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            String[] paras = (String[]) params;
            return sendRequest(paras);
        }

        protected ApiResult sendRequest(String... params) {
            QrcodeLoginApi qrcodeLoginApi = new QrcodeLoginApi(QrcodeLoginConfirmActivity.this);
            // The second argument carries the button: 1 for confirm, 2 for cancel.
            return qrcodeLoginApi.confirmLogin(qrcodeId, params[0]);
        }

        @Override
        protected void onPostExecute(Object o) {
            ApiResult result = (ApiResult) o;
            onResult(result);
        }

        protected void onResult(ApiResult result) {
            hideProgressDialog();
            // Code 0 counts as success; any other code, including null, shows the server's message
            // instead.
            if ("0".equals(result.getCode())) {
                toastToMessage(R.string.success);
            } else {
                toastToMessage(result.getMessage());
            }
            finish();
        }
    }
}
