/*
 * Shows a full-screen bottom popup where the user types a payment password, sends that password
 * through one of several pay or withdraw requests, and reports the outcome to a Callback. The
 * setters fill shared fields such as payType, payMode, orderId, paymentData, taskA and taskB, and
 * they must run before the password is entered, because the input listener reads those fields to
 * pick a flow. Each network flow shows a loading dialog and runs its request off the UI thread.
 * Back on the UI thread it either hands the callback a JsonMap result or, for listed error codes,
 * shows a toast and reopens the popup with showAgain. When AppConstants.encryptPassword is set,
 * the password is first RSA-encrypted with a fetched public key, and then the same flow choice is
 * made.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PaymentData;

import org.json.JSONObject;

import rokudol.com.pswtext.PswText;

/**
 * Results go out as JsonMaps with a "status" key: "1" with a "resData" copy of the response data
 * on success, "0" on failure (with "resData" only when the response carried data), and "2" when
 * the close button cancels. Every setter overwrites the same fields, so the last call before input
 * decides which data a flow sends.
 */
public class PasswordPopup extends PopupWindow {
    /**
     * Passed to payHelper.pay in the payMode "0" flow; setPaymentInfo only replaces it with a
     * non-null value.
     */
    private LuckyPacket cardInfo;
    /**
     * Request object for the flow used when payMode matches none of "0", "1" or "2";
     * verifyAndPayTaskA writes the token into it before executing it.
     */
    private OrderRequest taskA;
    /**
     * Fallback request, used only when taskA is null and payMode matches no branch.
     */
    private RefundOrderRequest taskB;
    /**
     * Anchor and position recorded by showAtLocation; showAgain reuses them, so it does nothing
     * until showAtLocation has run once.
     */
    View anchorView;
    int anchorGravity;
    int anchorX;
    int anchorY;
    /**
     * String form of the last withdraw-mode result map, written just before onWithdrawDataCallBack
     * is called.
     */
    private String withdrawResult;
    /**
     * String form of the last result map sent through onDataCallBack by withdrawWithPassword,
     * verifyAndPayTaskA or verifyAndPayTaskB.
     */
    private String dataResult;
    /**
     * String form of the last result map from payWithBankPassword.
     */
    private String secondDataResult;
    /**
     * When this equals "0", the flows read bank number, account and card token from paymentData;
     * any other value sends "B000" and empty strings instead.
     */
    private String payType;
    private String orderId;
    private String channelCode;
    private String merchantId;
    private String productInfo;
    private String transferAmount;
    private String transferAccount;
    /**
     * Chooses the non-withdraw flow: "1" calls withdrawWithPassword, "2" calls payWithBankPassword
     * and "0" calls payHelper.pay. Any other value, null included, falls through to taskA or
     * taskB.
     */
    private String payMode;
    private String notifyUrl;
    private String remark;
    /**
     * Must be non-null whenever payType is "0" in a flow that reads it, because its fields are
     * read without a null check.
     */
    private PaymentData paymentData;
    /**
     * Replaced by each showLoading call, and set to null by hideLoading only when it was showing.
     */
    private LoadingDialog loadingDialog;
    private Context context;
    private View contentView;
    private ImageView closeButton;
    private PswText passwordView;
    /**
     * Receives every result; calls come from the UI thread through runOnUiThread, from a task's
     * onResult, or directly from the catch blocks.
     */
    private Callback callback;
    /**
     * Built once per popup from the constructor context; used only for the payMode "0" flow.
     */
    PayHelper payHelper;
    /**
     * Fixed at construction; when true, the input listener and the close button use the withdraw
     * path and onWithdrawDataCallBack, whatever payMode holds.
     */
    boolean isWithdraw;

    /**
     * Three result channels: onClose for a cancel outside withdraw mode, onWithdrawDataCallBack
     * for every withdraw-mode result and its cancel, and onDataCallBack for results of the other
     * flows.
     */
    public interface Callback {
        void onClose(JsonMap jsonMap);

        void onDataCallBack(JsonMap jsonMap);

        void onWithdrawDataCallBack(JsonMap jsonMap);
    }

    /**
     * Fills the fields that the withdraw-mode request sends; payType and orderId are shared with
     * setPaymentInfo, so whichever setter runs last wins.
     */
    public void setBasicInfo(String payType2,String orderId2, String channelCode2, String merchantId2, String productInfo2) {
        this.payType = payType2;
        this.orderId = orderId2;
        this.channelCode = channelCode2;
        this.merchantId = merchantId2;
        this.productInfo = productInfo2;
    }

    /**
     * Fills the fields for the non-withdraw flows, including payMode, which picks the flow once
     * the password is entered.
     */
    public void setPaymentInfo(String payType2, String orderId2, String transferAmount2, String transferAccount2, String payMode2, PaymentData payData, LuckyPacket cardInfo2, String notifyUrl2, String remark2) {
        this.payType = payType2;
        this.orderId = orderId2;
        this.transferAmount = transferAmount2;
        this.transferAccount = transferAccount2;
        this.payMode = payMode2;
        this.notifyUrl = notifyUrl2;
        this.remark = remark2;
        // A null argument keeps the earlier value rather than clearing it, so payment data from a
        // previous call can still be used.
        if (payData != null) {
            this.paymentData = payData;
        }
        if (cardInfo2 != null) {
            this.cardInfo = cardInfo2;
        }
    }

    /**
     * Must be set before input when payMode matches no branch, or no request starts for that case.
     */
    public void setTaskA(OrderRequest payRequest) {
        this.taskA = payRequest;
    }

    /**
     * Used only when taskA is null, so setting both means taskB is never run.
     */
    public void setTaskB(RefundOrderRequest payRequestTask) {
        this.taskB = payRequestTask;
    }

    /**
     * Builds the popup and wires three listeners: close button, password completion and key
     * events. The context must be an Activity, because every flow casts it to one and that cast is
     * outside the JsonException catch.
     */
    public PasswordPopup(final Context context2, final Callback callback, boolean isWithdraw2) {
        super(context2);
        this.context = context2;
        // Inflates the layout from the LayoutInflater system service; the null root means layout
        // params from the layout's own root are not applied to a parent.
        this.contentView = ((LayoutInflater) context2.getSystemService("layout_inflater")).inflate(R.layout.bottom_password_popwindow, null);
        this.closeButton = (ImageView) this.contentView.findViewById(R.id.pay_title_close);
        this.passwordView = (PswText) this.contentView.findViewById(R.id.password_view);
        this.callback = callback;
        setContentView(this.contentView);
        // 16 is SOFT_INPUT_ADJUST_RESIZE, so the window resizes when the keyboard opens instead of
        // being covered by it.
        setSoftInputMode(16);
        // -1 is MATCH_PARENT, so the popup covers the whole screen in both directions.
        setWidth(-1);
        setHeight(-1);
        // A focusable popup window can take keyboard input and key events, which the password view
        // and the key listener below depend on.
        setFocusable(true);
        // The content view must be able to hold focus, even in touch mode, to receive the key
        // events handled by the OnKeyListener.
        this.contentView.setFocusable(true);
        this.contentView.setFocusableInTouchMode(true);
        setAnimationStyle(R.style.AnimBottom);
        // A null background drawable leaves the layout's own background as the only one drawn.
        setBackgroundDrawable(null);
        setSoftInputMode(16);
        this.payHelper = new PayHelper(context2);
        this.isWithdraw = isWithdraw2;
        // Schedules focus and the keyboard toggle 200 ms later rather than now.
        focusPasswordInput();

        // Cancelling sends status "2" before dismissing. In withdraw mode it goes to
        // onWithdrawDataCallBack, otherwise to onClose, so the caller can tell a cancel apart from
        // a failure.
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (PasswordPopup.this.isWithdraw) {
                    callback.onWithdrawDataCallBack(PasswordPopup.this.buildCancelResult());
                } else {
                    callback.onClose(PasswordPopup.this.buildCancelResult());
                }
                PasswordPopup.this.dismiss();
            }
        });

        // The string handed to this listener is used as the password by every flow below.
        this.passwordView.setInputCallBack(new PswText.a() {
            @Override
            public void a(String str) {
                // The popup is dismissed before any request starts; error branches that should let
                // the user retry reopen it later through showAgain.
                PasswordPopup.this.dismiss();
                // With encryption on, the raw password goes only to the public-key request, and
                // the branch choice is repeated after encryption.
                if (AppConstants.encryptPassword) {
                    PasswordPopup.this.submitWithEncryptedPassword(str);
                } else {
                    // Order matters: withdraw mode wins over payMode, and payMode values win over
                    // taskA and taskB. For example, payMode "2" with taskA set still runs
                    // payWithBankPassword.
                    if (PasswordPopup.this.isWithdraw) {
                        PasswordPopup.this.payWithPassword(str);
                    } else if ("1".equals(PasswordPopup.this.payMode)) {
                        PasswordPopup.this.withdrawWithPassword(str);
                    } else if ("2".equals(PasswordPopup.this.payMode)) {
                        PasswordPopup.this.payWithBankPassword(str);
                    } else if ("0".equals(PasswordPopup.this.payMode)) {
                        // This flow starts no loading dialog and sends no callback from this
                        // class; the card token is sent only when payType is "0", otherwise an
                        // empty string.
                        PasswordPopup.this.payHelper.pay(PasswordPopup.this.cardInfo, str, "0".equals(PasswordPopup.this.payType) ? PasswordPopup.this.paymentData.bankCardToken : "");
                    } else if (PasswordPopup.this.taskA != null) {
                        PasswordPopup.this.verifyAndPayTaskA(str);
                    } else if (PasswordPopup.this.taskB != null) {
                        PasswordPopup.this.verifyAndPayTaskB(str);
                    }
                }
            }
        });

        // Handles the back key, which dismisses the popup.
        this.contentView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // 4 is KeyEvent.KEYCODE_BACK. It fires for both key down and key up; the popup
                // closes without any callback, unlike the close button.
                if (keyCode == 4) {
                    PasswordPopup.this.dismiss();
                }
                // Returning false leaves the key event unconsumed, so other handlers still see it.
                return false;
            }
        });
    }

    /**
     * Runs 200 ms later on the Looper of the calling thread, so it must be called from a thread
     * with a Looper, such as the UI thread.
     */
    private void focusPasswordInput() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                PasswordPopup.this.passwordView.requestFocus();
                ((InputMethodManager) PasswordPopup.this.context.getSystemService("input_method")).toggleSoftInput(0, 2);
            }
        }, 200);
    }

    /**
     * Withdraw-mode request: sends the user id plus the fields from setBasicInfo, then reports
     * through onWithdrawDataCallBack. Also used by the encrypted path with the Base64 ciphertext
     * as the password.
     */
    public void payWithPassword(final String password) {
        try {
            // Throws ClassCastException if the popup was built with a non-Activity context; the
            // catch below only handles JsonException.
            final Activity activity = (Activity) this.context;
            showLoading(activity, R.string.wait, false);
            // The network call runs on a new thread; every result branch posts back with
            // runOnUiThread, because toasts, dialogs and the popup must be handled on the UI
            // thread.
            new Thread() {
                public void run() {
                    // Fields are read when the thread runs, so setter calls made after input but
                    // before this point still take effect.
                    final ApiResult apiResult = new PayRequest(activity).requestWithdraw(MyApplication.getInstance().userInfo.getUserId(), PasswordPopup.this.payType, password, PasswordPopup.this.orderId, PasswordPopup.this.channelCode, PasswordPopup.this.merchantId, PasswordPopup.this.productInfo);
                    // Code "0" is success: status "1" with the response data copied into
                    // "resData". The data is assumed to be a non-null JSONObject here.
                    if ("0".equals(apiResult.getCode())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                JSONObject jsonObject = (JSONObject) apiResult.getData();
                                JsonMap jsonMap = new JsonMap();
                                jsonMap.put("status", "1");
                                jsonMap.put("resData", JsonMap.parse(jsonObject.toString()));
                                PasswordPopup.this.withdrawResult = jsonMap.toString();
                                PasswordPopup.this.callback.onWithdrawDataCallBack(jsonMap);
                            }
                        });
                    } else if ("100802".equals(apiResult.getCode())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                Toast.makeText(activity, PasswordPopup.this.context.getResources().getString(R.string.pay_wrong_password), 1).show();
                                // The user gets another try; showAgain clears the password view
                                // and refocuses it.
                                PasswordPopup.this.showAgain();
                            }
                        });
                    } else if ("9999600".equals(apiResult.getCode())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                Toast.makeText(activity, apiResult.getMessage(), 1).show();
                                PasswordPopup.this.showAgain();
                            }
                        });
                    } else if ("9999433".equals(apiResult.getCode())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                Toast.makeText(activity, apiResult.getMessage(), 1).show();
                                PasswordPopup.this.showAgain();
                            }
                        });
                    } else if ("9999418".equals(apiResult.getCode())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                Toast.makeText(activity, apiResult.getMessage(), 1).show();
                                PasswordPopup.this.showAgain();
                            }
                        });
                    } else if ("9999417".equals(apiResult.getCode())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                Toast.makeText(activity, apiResult.getMessage(), 1).show();
                                PasswordPopup.this.showAgain();
                            }
                        });
                    } else if ("9999411".equals(apiResult.getCode())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                Toast.makeText(activity, apiResult.getMessage(), 1).show();
                                PasswordPopup.this.showAgain();
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                Toast.makeText(activity, PasswordPopup.this.context.getResources().getString(R.string.transaction_fail), 1).show();
                                JSONObject jsonObject = (JSONObject) apiResult.getData();
                                JsonMap jsonMap = new JsonMap();
                                jsonMap.put("status", "0");
                                if (jsonObject != null) {
                                    jsonMap.put("resData", JsonMap.parse(jsonObject.toString()));
                                }
                                PasswordPopup.this.withdrawResult = jsonMap.toString();
                                PasswordPopup.this.callback.onWithdrawDataCallBack(jsonMap);
                            }
                        });
                    }
                }
            }.start();
        } catch (JsonException e) {
            e.printStackTrace();
            this.callback.onWithdrawDataCallBack(buildFailResult());
        }
    }

    /**
     * Non-withdraw payMode "1" flow: sends user id, bank or default fields chosen by payType,
     * transfer account and amount, orderId, notifyUrl and remark, then reports through
     * onDataCallBack.
     */
    public void withdrawWithPassword(final String myPassword) {
        try {
            final Activity activity = (Activity) this.context;
            showLoading(activity, R.string.wait, false);
            new Thread() {
                public void run() {
                    // When payType is "0", bankNo, bankAccount and bankCardToken come from
                    // paymentData; otherwise "B000", "" and "". The tenth argument is always an
                    // empty string here.
                    final ApiResult apiResult = new PayRequest(activity).requestPayment(MyApplication.getInstance().userInfo.getUserId(), PasswordPopup.this.payType, myPassword, "0".equals(PasswordPopup.this.payType) ? PasswordPopup.this.paymentData.bankNo : "B000", "0".equals(PasswordPopup.this.payType) ? PasswordPopup.this.paymentData.bankAccount : "", "0".equals(PasswordPopup.this.payType) ? PasswordPopup.this.paymentData.bankCardToken : "", PasswordPopup.this.transferAccount, PasswordPopup.this.transferAmount, PasswordPopup.this.orderId, "", PasswordPopup.this.notifyUrl, PasswordPopup.this.remark);
                    if ("0".equals(apiResult.getCode())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                JSONObject jsonObject = (JSONObject) apiResult.getData();
                                JsonMap jsonMap = new JsonMap();
                                jsonMap.put("status", "1");
                                jsonMap.put("resData", JsonMap.parse(jsonObject.toString()));
                                PasswordPopup.this.dataResult = jsonMap.toString();
                                // Success stores the map's string in dataResult before notifying
                                // the callback.
                                PasswordPopup.this.callback.onDataCallBack(jsonMap);
                            }
                        });
                    } else if ("100802".equals(apiResult.getCode())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                Toast.makeText(activity, PasswordPopup.this.context.getResources().getString(R.string.pay_wrong_password), 1).show();
                                PasswordPopup.this.showAgain();
                            }
                        });
                    } else if ("9999600".equals(apiResult.getCode())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                Toast.makeText(activity, apiResult.getMessage(), 1).show();
                                PasswordPopup.this.showAgain();
                            }
                        });
                    } else if ("9999433".equals(apiResult.getCode())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                Toast.makeText(activity, apiResult.getMessage(), 1).show();
                                PasswordPopup.this.showAgain();
                            }
                        });
                    } else if ("9999418".equals(apiResult.getCode())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                Toast.makeText(activity, apiResult.getMessage(), 1).show();
                                PasswordPopup.this.showAgain();
                            }
                        });
                    } else if ("9999417".equals(apiResult.getCode())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                Toast.makeText(activity, apiResult.getMessage(), 1).show();
                                PasswordPopup.this.showAgain();
                            }
                        });
                    } else if ("9999411".equals(apiResult.getCode())) {
                        // For code 9999411 this flow shows the server message only and does not
                        // reopen the popup or call the callback.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                Toast.makeText(activity, apiResult.getMessage(), 1).show();
                            }
                        });
                    } else {
                        // Fallback failure branch, with the same status "0" map shape as the
                        // withdraw flow.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                Toast.makeText(activity, PasswordPopup.this.context.getResources().getString(R.string.transaction_fail), 1).show();
                                JSONObject jsonObject = (JSONObject) apiResult.getData();
                                JsonMap jsonMap = new JsonMap();
                                jsonMap.put("status", "0");
                                if (jsonObject != null) {
                                    jsonMap.put("resData", JsonMap.parse(jsonObject.toString()));
                                }
                                PasswordPopup.this.dataResult = jsonMap.toString();
                                PasswordPopup.this.callback.onDataCallBack(jsonMap);
                            }
                        });
                    }
                }
            }.start();
        } catch (JsonException e) {
            e.printStackTrace();
            this.callback.onDataCallBack(buildFailResult());
        }
    }

    /**
     * PayMode "2" flow: sends payType, the password, the bank fields chosen by payType and
     * orderId, without user id or transfer details, and reports through onDataCallBack.
     */
    public void payWithBankPassword(final String myPassword) {
        try {
            final Activity activity = (Activity) this.context;
            showLoading(activity, R.string.wait, false);
            new Thread() {
                public void run() {
                    // The same payType "0" rule as withdrawWithPassword: paymentData fields when
                    // payType is "0", otherwise "B000" and empty strings.
                    final ApiResult apiResult = new PayRequest(activity).requestCardPayment(PasswordPopup.this.payType, myPassword, "0".equals(PasswordPopup.this.payType) ? PasswordPopup.this.paymentData.bankNo : "B000", "0".equals(PasswordPopup.this.payType) ? PasswordPopup.this.paymentData.bankAccount : "", "0".equals(PasswordPopup.this.payType) ? PasswordPopup.this.paymentData.bankCardToken : "", PasswordPopup.this.orderId);
                    if ("0".equals(apiResult.getCode())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                JSONObject jsonObject = (JSONObject) apiResult.getData();
                                JsonMap jsonMap = new JsonMap();
                                jsonMap.put("status", "1");
                                jsonMap.put("resData", JsonMap.parse(jsonObject.toString()));
                                // Results of this flow go to secondDataResult, not dataResult,
                                // although the callback channel is the same.
                                PasswordPopup.this.secondDataResult = jsonMap.toString();
                                PasswordPopup.this.callback.onDataCallBack(jsonMap);
                            }
                        });
                    } else if ("100802".equals(apiResult.getCode())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                Toast.makeText(activity, PasswordPopup.this.context.getResources().getString(R.string.pay_wrong_password), 1).show();
                                PasswordPopup.this.showAgain();
                            }
                        });
                    } else if ("9999600".equals(apiResult.getCode())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                Toast.makeText(activity, apiResult.getMessage(), 1).show();
                                PasswordPopup.this.showAgain();
                            }
                        });
                    } else if ("9999433".equals(apiResult.getCode())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                Toast.makeText(activity, apiResult.getMessage(), 1).show();
                                PasswordPopup.this.showAgain();
                            }
                        });
                    } else if ("9999418".equals(apiResult.getCode())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                Toast.makeText(activity, apiResult.getMessage(), 1).show();
                                PasswordPopup.this.showAgain();
                            }
                        });
                    } else if ("9999417".equals(apiResult.getCode())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                Toast.makeText(activity, apiResult.getMessage(), 1).show();
                                PasswordPopup.this.showAgain();
                            }
                        });
                    } else if ("9999411".equals(apiResult.getCode())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                Toast.makeText(activity, apiResult.getMessage(), 1).show();
                                PasswordPopup.this.showAgain();
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                Toast.makeText(activity, PasswordPopup.this.context.getResources().getString(R.string.transaction_fail), 1).show();
                                JSONObject jsonObject = (JSONObject) apiResult.getData();
                                JsonMap jsonMap = new JsonMap();
                                jsonMap.put("status", "0");
                                if (jsonObject != null) {
                                    jsonMap.put("resData", JsonMap.parse(jsonObject.toString()));
                                }
                                PasswordPopup.this.secondDataResult = jsonMap.toString();
                                PasswordPopup.this.callback.onDataCallBack(jsonMap);
                            }
                        });
                    }
                }
            }.start();
        } catch (JsonException e) {
            e.printStackTrace();
            this.callback.onDataCallBack(buildFailResult());
        }
    }

    // Fetches the server's public key, encrypts the password with it and then runs the selected flow.
    public void submitWithEncryptedPassword(final String myPassword) {
        // This dialog covers only the key request; the chosen flow shows its own dialog
        // afterwards, so two loading phases run in sequence.
        try {
            final Activity activity = (Activity) this.context;
            showLoading(activity, R.string.wait, false);
            new Thread() {
                public void run() {
                    // Fetches the key on a background thread; the response is parsed and the flow
                    // started on the UI thread, because each flow calls showLoading and starts its
                    // own thread or task.
                    final ApiResult apiResult = new PayRequest(activity).requestPublicKey();
                    // Code "0" only means the key request succeeded; the key itself sits at
                    // data.publicKey inside the response object.
                    if ("0".equals(apiResult.getCode())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                JSONObject jsonObject = (JSONObject) apiResult.getData();
                                try {
                                    JSONObject dataObject;
                                    // If "data" is missing, no flow starts and the failure is
                                    // reported.
                                    if (jsonObject.has("data")) {
                                        dataObject = jsonObject.getJSONObject("data");
                                    } else {
                                        dataObject = null;
                                    }
                                    if (dataObject != null) {
                                        // A missing publicKey becomes an empty string, which is
                                        // passed to RsaUtil as is; any exception from encryption
                                        // is caught below and reported as a failure.
                                        String publicKey = dataObject.has("publicKey") ? dataObject.getString("publicKey") : "";
                                        // The raw password bytes, in the platform default charset,
                                        // are encrypted with the public key and Base64-encoded;
                                        // this text replaces the password in every flow.
                                        String encryptedPassword = Base64Util.encode(RsaUtil.encryptByPublicKey(myPassword.getBytes(), publicKey));
                                        // The same branch order as the input listener, so
                                        // encrypted and plain modes pick the same flow for the
                                        // same settings.
                                        if (PasswordPopup.this.isWithdraw) {
                                            PasswordPopup.this.payWithPassword(encryptedPassword);
                                        } else if ("1".equals(PasswordPopup.this.payMode)) {
                                            PasswordPopup.this.withdrawWithPassword(encryptedPassword);
                                        } else if ("2".equals(PasswordPopup.this.payMode)) {
                                            PasswordPopup.this.payWithBankPassword(encryptedPassword);
                                        } else if ("0".equals(PasswordPopup.this.payMode)) {
                                            PasswordPopup.this.payHelper.pay(PasswordPopup.this.cardInfo, encryptedPassword, "0".equals(PasswordPopup.this.payType) ? PasswordPopup.this.paymentData.bankCardToken : "");
                                        } else if (PasswordPopup.this.taskA != null) {
                                            PasswordPopup.this.verifyAndPayTaskA(encryptedPassword);
                                        } else if (PasswordPopup.this.taskB != null) {
                                            PasswordPopup.this.verifyAndPayTaskB(encryptedPassword);
                                        }
                                    } else {
                                        PasswordPopup.this.reportFailure();
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    PasswordPopup.this.reportFailure();
                                }
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                PasswordPopup.this.hideLoading();
                                Toast.makeText(activity, PasswordPopup.this.context.getResources().getString(R.string.fail), 1).show();
                                PasswordPopup.this.reportFailure();
                            }
                        });
                    }
                }
            }.start();
        } catch (JsonException e) {
            e.printStackTrace();
            this.callback.onWithdrawDataCallBack(buildFailResult());
        }
    }

    /**
     * Builds a map holding only status "0"; a JsonException from put is printed, and the map is
     * returned anyway.
     */
    private JsonMap buildFailResult() {
        JsonMap jsonMap = new JsonMap();
        try {
            jsonMap.put("status", "0");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return jsonMap;
    }

    /**
     * Reports a failure where the chosen flow reports its result: onWithdrawDataCallBack in
     * withdraw mode, onDataCallBack otherwise.
     */
    private void reportFailure() {
        // Keeps the channel consistent with the close button and the flows, so the caller waits on
        // one method per mode.
        if (this.isWithdraw) {
            this.callback.onWithdrawDataCallBack(buildFailResult());
        } else {
            this.callback.onDataCallBack(buildFailResult());
        }
    }

    /**
     * Builds a map holding only status "2", the cancel marker sent by the close button.
     */
    private JsonMap buildCancelResult() {
        JsonMap jsonMap = new JsonMap();
        try {
            jsonMap.put("status", "2");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return jsonMap;
    }

    /**
     * Every call makes a new dialog and stores it in loadingDialog, so only the latest dialog can
     * be dismissed by hideLoading.
     */
    public void showLoading(Activity activity, int messageId, boolean cancelable) {
        try {
            // A new dialog is never showing yet, so the isShowing check passes on each call.
            this.loadingDialog = new LoadingDialog(activity);
            if (!this.loadingDialog.isShowing()) {
                this.loadingDialog.setCancelable(cancelable);
                this.loadingDialog.setMessage(messageId);
                // Skipped while the activity is finishing, so that no dialog is attached to a
                // closing window.
                if (!activity.isFinishing()) {
                    this.loadingDialog.show();
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Safe to call when no dialog exists; the reference is cleared only after a showing dialog is
     * dismissed.
     */
    public void hideLoading() {
        try {
            if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
                this.loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(AppConstants.LOG_TAG, e.getMessage());
        }
    }

    /**
     * Records where the popup was shown so that showAgain can reopen it in the same place.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        this.anchorView = parent;
        this.anchorGravity = gravity;
        this.anchorX = x;
        this.anchorY = y;
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Reopens the popup after a retryable error, clears the entry and schedules focus and the
     * keyboard toggle again. It does nothing if the popup was never shown with showAtLocation.
     */
    public void showAgain() {
        if (this.anchorView == null) {
            return;
        }
        try {
            // Goes through the overriding showAtLocation, which records the same values again.
            showAtLocation(this.anchorView, this.anchorGravity, this.anchorX, this.anchorY);
            // a() is called on the password view before refocusing it.
            this.passwordView.a();
            focusPasswordInput();
        } catch (Throwable e) {
            // Any failure to reopen, for example a bad window token once the anchor's window has
            // gone, is logged, and the user is left without the popup.
            Log.e(e);
        }
    }

    /**
     * Fallback flow using taskA: the password or encrypted text is set as the token, and the
     * request runs through PayTask, whose callback handles the result.
     */
    public void verifyAndPayTaskA(final String token) {
        try {
            final Activity activity = (Activity) this.context;
            showLoading(activity, R.string.wait, false);

            // The result is handled directly in onResult, with no runOnUiThread step, and the
            // toasts and showAgain calls here rely on PayTask calling it on a thread that can show
            // UI.
            PayTask task = new PayTask(this.context, new PayTask.Callback() {
                @Override
                public void onResult(ApiResult apiResult) {
                    PasswordPopup.this.hideLoading();
                    if ("0".equals(apiResult.getCode())) {
                        JSONObject jsonObject = (JSONObject) apiResult.getData();
                        JsonMap jsonMap = new JsonMap();
                        jsonMap.put("status", "1");
                        jsonMap.put("resData", JsonMap.parse(jsonObject.toString()));
                        PasswordPopup.this.dataResult = jsonMap.toString();
                        PasswordPopup.this.callback.onDataCallBack(jsonMap);
                    } else if ("100802".equals(apiResult.getCode())) {
                        Toast.makeText(activity, PasswordPopup.this.context.getResources().getString(R.string.pay_wrong_password), 1).show();
                        PasswordPopup.this.showAgain();
                    } else if ("9999600".equals(apiResult.getCode())) {
                        Toast.makeText(activity, apiResult.getMessage(), 1).show();
                        PasswordPopup.this.showAgain();
                    } else if ("9999433".equals(apiResult.getCode())) {
                        Toast.makeText(activity, apiResult.getMessage(), 1).show();
                        PasswordPopup.this.showAgain();
                    } else if ("9999418".equals(apiResult.getCode())) {
                        Toast.makeText(activity, apiResult.getMessage(), 1).show();
                        PasswordPopup.this.showAgain();
                    } else if ("9999417".equals(apiResult.getCode())) {
                        Toast.makeText(activity, apiResult.getMessage(), 1).show();
                        PasswordPopup.this.showAgain();
                    } else if ("9999411".equals(apiResult.getCode())) {
                        Toast.makeText(activity, apiResult.getMessage(), 1).show();
                    } else {
                        Toast.makeText(activity, PasswordPopup.this.context.getResources().getString(R.string.transaction_fail) + (TextUtils.isEmpty(apiResult.getMessage()) ? "" : ":" + apiResult.getMessage()), 1).show();
                        JSONObject jsonObject = (JSONObject) apiResult.getData();
                        JsonMap jsonMap = new JsonMap();
                        jsonMap.put("status", "0");
                        if (jsonObject != null) {
                            jsonMap.put("resData", JsonMap.parse(jsonObject.toString()));
                        }
                        PasswordPopup.this.dataResult = jsonMap.toString();
                        PasswordPopup.this.callback.onDataCallBack(jsonMap);
                    }
                }
            });
            // The token must be set before execute, because the task receives taskA itself.
            this.taskA.setToken(token);
            task.execute(this.taskA);
        } catch (JsonException e) {
            Log.e(e);
            this.callback.onDataCallBack(buildFailResult());
        }
    }

    /**
     * Fallback flow using taskB when taskA is null; it mirrors verifyAndPayTaskA but runs through
     * PayRequestTask and its listener.
     */
    public void verifyAndPayTaskB(final String token) {
        try {
            final Activity activity = (Activity) this.context;
            showLoading(activity, R.string.wait, false);

            // As in verifyAndPayTaskA, the listener shows toasts and reopens the popup directly,
            // without switching threads itself.
            PayRequestTask payRequestTask = new PayRequestTask(this.context, new PayRequestTask.PayRequestListener() {
                @Override
                public void onResult(ApiResult apiResult) {
                    PasswordPopup.this.hideLoading();
                    if ("0".equals(apiResult.getCode())) {
                        JSONObject object = (JSONObject) apiResult.getData();
                        JsonMap map = new JsonMap();
                        map.put("status", "1");
                        map.put("resData", JsonMap.parse(object.toString()));
                        PasswordPopup.this.dataResult = map.toString();
                        PasswordPopup.this.callback.onDataCallBack(map);
                    } else if (!"100802".equals(apiResult.getCode()) && !"202407t".equals(apiResult.getCode())) {
                        if ("9999600".equals(apiResult.getCode())) {
                            Toast.makeText(activity, apiResult.getMessage(), 1).show();
                            PasswordPopup.this.showAgain();
                        } else if ("9999433".equals(apiResult.getCode())) {
                            Toast.makeText(activity, apiResult.getMessage(), 1).show();
                            PasswordPopup.this.showAgain();
                        } else if ("9999418".equals(apiResult.getCode())) {
                            Toast.makeText(activity, apiResult.getMessage(), 1).show();
                            PasswordPopup.this.showAgain();
                        } else if ("9999417".equals(apiResult.getCode())) {
                            Toast.makeText(activity, apiResult.getMessage(), 1).show();
                            PasswordPopup.this.showAgain();
                        } else if ("9999411".equals(apiResult.getCode())) {
                            Toast.makeText(activity, apiResult.getMessage(), 1).show();
                        } else {
                            Toast.makeText(activity, PasswordPopup.this.context.getResources().getString(R.string.transaction_fail) + (TextUtils.isEmpty(apiResult.getMessage()) ? "" : ":" + apiResult.getMessage()), 1).show();
                            JSONObject jsonObject = (JSONObject) apiResult.getData();
                            JsonMap jsonMap = new JsonMap();
                            jsonMap.put("status", "0");
                            if (jsonObject != null) {
                                jsonMap.put("resData", JsonMap.parse(jsonObject.toString()));
                            }
                            PasswordPopup.this.dataResult = jsonMap.toString();
                            PasswordPopup.this.callback.onDataCallBack(jsonMap);
                        }
                    } else {
                        Toast.makeText(activity, PasswordPopup.this.context.getResources().getString(R.string.pay_wrong_password), 1).show();
                        PasswordPopup.this.showAgain();
                    }
                }
            });
            // The token is set on taskB before execution, as with taskA.
            this.taskB.setToken(token);
            payRequestTask.execute(this.taskB);
        } catch (JsonException e) {
            Log.e(e);
            this.callback.onDataCallBack(buildFailResult());
        }
    }
}
