/*
 * Runs the organization chooser for a page and reports the outcome through the static
 * JSHandlerListener, which is set beforehand with setJsHandlerListener. start launches this
 * activity, and onCreate opens ChooseOrganizationActivity under REQ_CHOOSE_ORG. onActivityResult
 * answers with a status-only success when the chooser returns RESULT_OK, and with an "operate
 * canceled" failure for anything else. Each path that answers clears the listener after dealed, so
 * a back press after an answer sends nothing.
 */
package com.ralreno.core.util.js.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.ChooseOrganizationActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BusiCardController;

/**
 * 切换企业
 *
 */

public class SwitchEnterprisesActivity extends BaseActivity {

    /**
     * onActivityResult matches this request code. A result under any other code counts as a
     * cancel.
     */
    public static final int REQ_CHOOSE_ORG = 1001;

    public final static String STATUS_SUCCESS = "1";
    public final static String STATUS_FAIL = "0";

    /**
     * Static, so every instance shares it and only one page request can be pending. A later
     * setJsHandlerListener call replaces it.
     */
    static JSHandlerListener JSHandlerListener;

    BusiCardController controller;

    JSONObject data;

    public static void setJsHandlerListener(JSHandlerListener JSHandlerListener) {
        SwitchEnterprisesActivity.JSHandlerListener = JSHandlerListener;
    }
    public static void start(Context context) {
        Intent intent = new Intent(context, SwitchEnterprisesActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_third_plugin_auth);


        // The chooser is launched straight from onCreate on first creation only. This activity's
        // own layout is only a backdrop until the chooser returns.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, ChooseOrganizationActivity.class), REQ_CHOOSE_ORG);
        }
    }


    /**
     * 生成成功时返回的json对象
     */
    private JSONObject genSuccessRes() {
        // The success answer carries only status "1". Nothing about the chosen organization is
        // read from the result Intent.
        JSONObject response = new JSONObject();
        try {
            response.put("status", STATUS_SUCCESS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 生成启动失败时返回的json对象
     *
     * @param desc 状态描述，表明未能操作成功的原因、原理
     */
    private JSONObject genFailRes(String desc) {
        JSONObject response = new JSONObject();
        try {
            response.put("status", STATUS_FAIL);
            response.put("desc", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode && REQ_CHOOSE_ORG == requestCode) {
            if (JSHandlerListener != null) {
                JSHandlerListener.dealed(genSuccessRes());
                JSHandlerListener = null;
            }

            // Both branches finish, so this screen never stays up once the chooser has returned.
            finish();

        } else {
            if (JSHandlerListener != null) {
                JSHandlerListener.dealed(genFailRes("operate canceled"));
                JSHandlerListener = null;
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // A back press before the chooser returns answers as a cancel. After an answer the
        // listener is null and nothing more is sent.
        if (JSHandlerListener != null) {
            JSHandlerListener.dealed(genFailRes("operate canceled"));
            JSHandlerListener = null;
        }
        super.onBackPressed();
    }

}
