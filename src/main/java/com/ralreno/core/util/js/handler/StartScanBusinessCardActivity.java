/*
 * Scans a business card for a page and answers through the static JSHandlerListener. A caller
 * stores the listener with setJsHandlerListener and then calls start. onCreate opens the scanner,
 * and onActivityResult passes the returned image path to the controller's scanCard. Its callback
 * turns the card into a success JSON or a failure JSON. Every path that answers clears the
 * listener right after calling dealed, so a later back press or result can't answer the same
 * request a second time.
 */
package com.ralreno.core.util.js.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.BusiCard;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BusiCardController;

/**
 * 开始扫描名片
 */

public class StartScanBusinessCardActivity extends BaseActivity {


    public final static String STATUS_SUCCESS = "1";
    public final static String STATUS_FAIL = "0";

    /**
     * Static, so it outlives any one instance and holds a single pending request. Setting it again
     * before an answer replaces the earlier listener, which then never hears back.
     */
    static JSHandlerListener JSHandlerListener;

    BusiCardController controller;

    JSONObject data;

    /**
     * Call this before start, since each answer goes to whatever listener is stored at that
     * moment.
     */
    public static void setJsHandlerListener(JSHandlerListener JSHandlerListener) {
        StartScanBusinessCardActivity.JSHandlerListener = JSHandlerListener;
    }
    public static void start(Context context) {
        Intent intent = new Intent(context, StartScanBusinessCardActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_third_plugin_auth);

        controller = new BusiCardController(this);
        // Only on first creation, so a recreated activity keeps waiting for the result already
        // requested instead of opening a second scanner.
        if (savedInstanceState == null) {
            BusiCardController.openScanner(this);
        }
    }

    /**
     * 生成成功时返回的json对象
     */
    private JSONObject genSuccessRes(BusiCard busiCard) {
        JSONObject response = new JSONObject();
        try {
            response.put("status", STATUS_SUCCESS);
            response.put("desc", "");

            // JSONObject.put removes the key when the value is null, so a null card field is left
            // out of the answer rather than sent as null.
            response.put("name", busiCard.name);
            response.put("mobile", busiCard.mobile);
            response.put("email", busiCard.email);
            response.put("enterprise", busiCard.enterName);
            response.put("department", busiCard.deptName);
            response.put("position", busiCard.positionName);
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

        // A scan needs both checks to pass. RESULT_OK under any other request code, or any non-OK
        // result, goes to the else branch and answers "operate canceled".
        if (Activity.RESULT_OK == resultCode && 1002 == requestCode) {
            String path = data.getStringExtra("path");
            controller.scanCard(path, new BusiCardController.OnScanListener() {
                @Override
                public void scanBusiCard(boolean success, BusiCard busiCard) {
                    if (success) {
                        if (JSHandlerListener != null) {
                            JSHandlerListener.dealed(genSuccessRes(busiCard));
                            JSHandlerListener = null;
                        }
                    } else {
                        if (JSHandlerListener != null) {
                            JSHandlerListener.dealed(genFailRes("operate failed"));
                            JSHandlerListener = null;
                        }
                    }

                    // finish runs inside the callback for both outcomes, so the screen stays open
                    // until scanCard reports back.
                    finish();
                }
            });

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
        // A back press before any result answers as a cancel. If a result has already answered,
        // the listener is null and nothing is sent twice.
        if (JSHandlerListener != null) {
            JSHandlerListener.dealed(genFailRes("operate canceled"));
            JSHandlerListener = null;
        }
        super.onBackPressed();
    }

}
