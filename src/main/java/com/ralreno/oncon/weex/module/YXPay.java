/*
 * Bridges Weex payment and bank-withdrawal requests to native pop-ups: openPayView shows a
 * PayDialog and startTransferToBank shows a PasswordPopup, each placed at bottom center using
 * mWXSDKInstance.Q(). Both are annotated to run off the UI thread. openPayView's opType "0" path
 * and startTransferToBank post their UI work to the top activity's UI thread. For opType "0",
 * openPayView first fetches bind information through PayRequest on a new thread while a
 * LoadingDialog, held in the shared progressDialog field, is shown; showProgressDialog and
 * hideProgressDialog bracket that request. Results reach JavaScript as the JsonMap the pop-up
 * returns, or as {"status":"0"} on failure, and requests and results are logged with the "req" and
 * "res" tags.
 */
package com.ralreno.oncon.weex.module;

import android.app.Activity;
import android.view.Gravity;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.weex.WeexUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;

import unnamed.AppConstants;
import unnamed.PayRequest;
import unnamed.ApiResult;
import unnamed.PasswordPopup;
import unnamed.PayDialog;
import unnamed.LoadingDialog;
import unnamed.JsonParams;
import unnamed.JsonException;
import unnamed.JsonMap;

public class YXPay extends WXModule {

    /**
     * Set by showProgressDialog, which replaces it on every call, and cleared by
     * hideProgressDialog once a showing dialog is dismissed.
     */
    private LoadingDialog progressDialog;

    @JSMethod(uiThread = false)
    public void openPayView(final String params, final JSCallback jsCallback){

        try{
            WeexUtil.log(params, "req");
            JsonMap jsonMap = JsonParams.parse(params);
            final String payAmount = jsonMap.getString("payAmount");
            final String payInfo = jsonMap.getString("payInfo");
            final String payeeName = jsonMap.getString("payeeName");
            final String payeeID = jsonMap.getString("payeeID");
            final String opType = jsonMap.getString("opType");
            final String payType = jsonMap.getString("payType");


            // Only opType "0" queries bind information first. Any other value, including a missing
            // one, opens the PayDialog at once with null data.
            if("0".equals(opType)){
                // The top activity owns the loading dialog and hosts the UI-thread callbacks.
                // requestPayInfo returns its result synchronously, so it is called on a new
                // thread.
                final Activity activity = MyApplication.getInstance().activityStackManager.getTopActivity();
                showProgressDialog(activity, R.string.wait, false);
                new Thread(){
                    public void run() {
                        PayRequest payRequest = new PayRequest(activity);
                        final ApiResult result = payRequest.requestPayInfo(opType, payType);

                        // Code "0" means the request succeeded; both branches hide the loading
                        // dialog before doing anything else.
                        if("0".equals(result.getCode())) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();

                                    ArrayList<JsonMap> bindInfoLists = (ArrayList<JsonMap>)result.getData();
                                    // Even with code "0", a null or empty bind list is reported as
                                    // a failure rather than opening the dialog.
                                    if(bindInfoLists != null && bindInfoLists.size() > 0){
                                        PayDialog payDialog = new PayDialog(mWXSDKInstance.t(), new PayDialog.PayDialogListener() {
                                            @Override
                                            public void onFinishPayCallBack(JsonMap params) {
                                                WeexUtil.log(params.toString(), "res");
                                                jsCallback.invoke(params);
                                            }
                                        });

                                        // The fetched bind list is passed as the data argument,
                                        // where the other path passes null.
                                        payDialog.setPaymentInfo(payAmount, payInfo, payeeName, payeeID, opType, payType, result.getData(), "", "");

                                        if(payDialog != null && !payDialog.isShowing()){
                                            // The dialog is shown only if it is not already
                                            // showing; its listener forwards the final result map
                                            // to JavaScript unchanged.
                                            payDialog.showAtLocation(mWXSDKInstance.Q(),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
                                        }
                                    }else{
                                        WeexUtil.log(genFailRes().toString(), "res");
                                        jsCallback.invoke(genFailRes());
                                    }
                                }
                            });
                        }else{
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();
                                    WeexUtil.log(genFailRes().toString(), "res");
                                    jsCallback.invoke(genFailRes());
                                }
                            });
                        }
                    }
                }.start();

            }else{
                PayDialog payDialog = new PayDialog(mWXSDKInstance.t(), new PayDialog.PayDialogListener() {
                    @Override
                    public void onFinishPayCallBack(JsonMap params) {
                        WeexUtil.log(params.toString(), "res");
                        jsCallback.invoke(params);
                    }
                });

                payDialog.setPaymentInfo(payAmount, payInfo, payeeName, payeeID, opType, payType, null, "", "");

                if(payDialog != null && !payDialog.isShowing()){
                    payDialog.showAtLocation(mWXSDKInstance.Q(),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
            WeexUtil.log(genFailRes().toString(), "res");
            jsCallback.invoke(genFailRes());
        }
    }

    @JSMethod(uiThread = false)
    public void startTransferToBank(final String params, final JSCallback jsCallback){

        try{
            WeexUtil.log(params, "req");
            // Parsing happens inside the Runnable, so a malformed params string is reported to
            // JavaScript through the inner catch as {"status":"0"}.
            final Activity activity = MyApplication.getInstance().activityStackManager.getTopActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JsonMap jsonMap = JsonParams.parse(params);
                        String opType = jsonMap.getString("opt_type");
                        String amount = jsonMap.getString("amount");
                        String withdrawType = jsonMap.getString("withdrawType");
                        String bankCode = jsonMap.getString("bankCode");
                        String cardNo = jsonMap.getString("cardNo");


                        // onDataCallBack ignores its data; both a completed withdrawal and closing
                        // the popup forward their dataMap, so JavaScript gets exactly one of the
                        // two.
                        PasswordPopup passwordPopup = new PasswordPopup(activity, new PasswordPopup.Callback() {
                            @Override
                            public void onDataCallBack(JsonMap dataMap) {
                            }

                            @Override
                            public void onWithdrawDataCallBack(JsonMap dataMap) {
                                WeexUtil.log(dataMap.toString(), "res");
                                jsCallback.invoke(dataMap);
                            }

                            @Override
                            public void onClose(JsonMap dataMap) {
                                WeexUtil.log(dataMap.toString(), "res");
                                jsCallback.invoke(dataMap);
                            }
                        }, true);

                        if (passwordPopup != null && !passwordPopup.isShowing()) {
                            // The basic info must be set before showAtLocation so the popup shows
                            // this request's values.
                            passwordPopup.setBasicInfo(opType, amount, withdrawType, bankCode, cardNo);
                            passwordPopup.showAtLocation(mWXSDKInstance.Q(),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
                        }
                    }catch (Throwable e) {
                        Log.error(e);
                        WeexUtil.log(genFailRes().toString(), "res");
                        jsCallback.invoke(genFailRes());
                    }
                }
            });

        }catch(JsonException e){
            e.printStackTrace();
        }

    }

    /**
     * Returns {"status":"0"}; a JsonException from put is only printed, so the map is always
     * returned, possibly empty.
     */
    private JsonMap genFailRes(){
        JsonMap jsonMap = new JsonMap();
        try {
            jsonMap.put("status", "0");
        }catch (JsonException e){
            e.printStackTrace();
        }

        return  jsonMap;
    }

    /**
     * Same as genFailRes, but with status "1".
     */
    private JsonMap genSuccessRes(){
        JsonMap jsonMap = new JsonMap();
        try {
            jsonMap.put("status", "1");
        }catch (JsonException e){
            e.printStackTrace();
        }

        return  jsonMap;
    }

    /**
     * Always creates a fresh dialog and shows it only while the activity is not finishing; title
     * is a string resource id such as R.string.wait. Any Throwable is swallowed, so the caller
     * cannot tell whether it appeared.
     */
    public void showProgressDialog(Activity mActivity, int title, boolean isCancel) {
        try {

            progressDialog = new LoadingDialog(mActivity);
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.setCancelable(isCancel);
                progressDialog.setMessage(title);

                /**
                 * activity未结束时才显示对话框
                 */
                if (!mActivity.isFinishing()) {
                    progressDialog.show();
                }
            }
        } catch (Throwable e) {

        }
    }

    public void hideProgressDialog() {
        try {
            // Only a showing dialog is dismissed and cleared. A dialog that was never shown,
            // because the activity was finishing, stays in the field until the next
            // showProgressDialog replaces it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.error(AppConstants.TAG, e.getMessage());
        }
    }
}
