/*
 * Profile screen that shows the account's avatar, phone number, nickname, sex and area, and, when
 * Constants2.faceFeature is set, its face-verification status. Network calls (load user info,
 * update sex or area, fetch nickname) run on plain threads. Their results are posted to
 * MessageHandler under what codes 1 to 6, and the handler updates views on the main thread through
 * a weak reference to the activity. The nickname is cached in NickNameHelper together with a
 * timestamp and fetched again when it is missing or more than a day old. Avatar changes come back
 * through onActivityResult and are handed to HeadImageHelper. A receiver registered in onCreate
 * and unregistered in onDestroy marks face registration as done when the "Face_RegisterSuccess"
 * broadcast arrives.
 */
package com.ralreno.oncon.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.UserInfoData;
import com.ralreno.oncon.data.db.ContactManager;
import com.ralreno.oncon.data.db.NickNameHelper;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Constants2;
import unnamed.ApiResult;
import unnamed.ApiUrls;
import unnamed.AppConstants;
import unnamed.LoginManager;
import unnamed.StringUtil;
import unnamed.ImageLoader;
import unnamed.HeadImageHelper;
import unnamed.DialogCallback;
import unnamed.DialogUtil;
import unnamed.FaceApi;
import unnamed.UserPrefs;
import unnamed.PasswordDialog;

//个人信息
public class SelfInfoActivity extends BaseActivity {
    /**
     * These labels are indexed by the server's sex code minus one, so code "1" maps to index 0 and
     * "2" to index 1.
     */
    private String[] sexNames;

    private TextView sexView;

    private TextView areaView;

    ImageView headView;

    /**
     * This holds the area label returned by SettingAreaActivity until the update succeeds; message
     * 3 then shows it.
     */
    private String areaInfo;

    private String areaCode;

    private RelativeLayout recentLayout;

    private RelativeLayout qrcodeLayout;

    private Bitmap headBitmap;
    private Bitmap cropBitmap;

    public LoginManager dataManager;

    ContactManager contactManager;

    NickNameHelper nickNameHelper;

    TextView mobileView;

    TextView nicknameView;

    AlertDialog.Builder sexDialog;

    TextView faceStatusView;
    /**
     * This is created only in initFaceStatus, which runs only when Constants2.faceFeature is set;
     * the receiver and queryFaceStatus both write through it.
     */
    UserPrefs faceManager;
    PasswordDialog pwdDialog;

    Handler handler = new Handler();
    /**
     * Receivers registered on the context run on the main thread, so this code can update
     * faceStatusView directly.
     */
    BroadcastReceiver faceRegisterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("Face_RegisterSuccess")) {
                faceManager.setFaceRegistered(true);
                faceStatusView.setText("已认证");
                faceStatusView.setTextColor(Color.parseColor("#09FEB5"));
                Drawable drawable = getResources().getDrawable(R.drawable.faceaccess); //设置完之后记得重新设置bounds
                // setCompoundDrawables draws the drawable with whatever bounds it already has, so
                // without this line the icon would have zero size and not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                faceStatusView.setCompoundDrawables(drawable, null, null, null);
            }
        }
    };

    /**
     * The order here matters. The layout has to exist before initViews looks up views, and
     * sexNames has to be loaded before any handler message uses it. initData has to run before
     * fetchNickname, because that background thread uses nickNameHelper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
        sexNames = getResources().getStringArray(R.array.Sex);
        initViews();
        initData();
        refreshHead();
        fetchNickname();
        loadUserInfo();
        loadHeadIcon();

        registerFaceReceiver();
    }

    private void registerFaceReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Face_RegisterSuccess");
        // The RECEIVER_NOT_EXPORTED flag exists from API 33 onward and limits the receiver to
        // broadcasts from inside the app; older versions use the call without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(faceRegisterReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(faceRegisterReceiver, intentFilter);
        }
    }

    private void initFaceStatus() {
        faceManager = new UserPrefs(this);
        // A registration already saved in UserPrefs is shown right away, and the server is not
        // asked.
        faceRegistered = faceManager.isFaceRegistered();
        if (faceRegistered) {
            faceStatusView.setText("已认证");
            faceStatusView.setTextColor(Color.parseColor("#00baab"));
            Drawable drawable = getResources().getDrawable(R.drawable.faceaccess); //设置完之后记得重新设置bounds
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            faceStatusView.setCompoundDrawables(drawable, null, null, null);
        } else {
            queryFaceStatus();
        }
    }

    /**
     * 查询人脸是否已认证
     */
    private void queryFaceStatus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network query runs off the main thread, so view changes are passed back
                // through runOnUiThread.
                ApiResult apiResult = new FaceApi(SelfInfoActivity.this).queryFaceInfo();
                if (apiResult != null && apiResult.getStatus().equals("0")) {
                    try {
                        JSONObject object = (JSONObject) apiResult.getData();
                        // A non-empty "image" field counts as registered and is saved, so the next
                        // visit takes the local path. If the key is missing, getString throws a
                        // JSONException, which is caught and printed.
                        if (!TextUtils.isEmpty(object.getString("image"))) {
                            faceManager.setFaceRegistered(true);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    faceStatusView.setText("已认证");
                                    faceStatusView.setTextColor(Color.parseColor("#00baab"));
                                    Drawable drawable = getResources().getDrawable(R.drawable.faceaccess); //设置完之后记得重新设置bounds
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    faceStatusView.setCompoundDrawables(drawable, null, null, null);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public void initData() {
        dataManager = new LoginManager(this);
        contactManager = ContactManager.instance(this);
        // Nickname records are kept per username, while the phone number is the lookup key inside
        // each record.
        nickNameHelper = new NickNameHelper(AccountData.getInstance().getUsername());
    }

    public void refreshHead() {
        loadHeadBitmap2();
    }

    private void initViews() {
        sexView = (TextView) findViewById(R.id.sex_value);
        areaView = (TextView) findViewById(R.id.area_value);
        headView = (ImageView) findViewById(R.id.head);
        recentLayout = (RelativeLayout) findViewById(R.id.more_recently);
        qrcodeLayout = (RelativeLayout) findViewById(R.id.more_qrcode);

        sexDialog = new AlertDialog.Builder(this);
        faceStatusView = (TextView) findViewById(R.id.isFaceFeature);
        // The QR code and recent-contacts rows are shown or hidden once, from static flags, when
        // the views are set up.
        if (AppConstants.showMoreQrCode) {
            qrcodeLayout.setVisibility(View.VISIBLE);
        } else {
            qrcodeLayout.setVisibility(View.GONE);
        }
        if (Constants2.showRecent) {
            recentLayout.setVisibility(View.VISIBLE);
        } else {
            recentLayout.setVisibility(View.GONE);
        }
        mobileView = (TextView) findViewById(R.id.mobile);
        nicknameView = (TextView) findViewById(R.id.nickname);
        // Tapping the avatar opens SelfHeadActivity to view or replace it; the new picture is
        // shown when message 6 arrives or when this view is reloaded.
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SelfInfoActivity.this, SelfHeadActivity.class);
                intent.putExtra("data", AccountData.getInstance().getBindphonenumber());
                startActivity(intent);
            }
        });
        //人脸实名认证
        if (Constants2.faceFeature) {
            findViewById(R.id.setting_FaceFeature).setVisibility(View.VISIBLE);
            // This runs after faceStatusView is found, because initFaceStatus writes to it
            // straight away.
            initFaceStatus();
        } else {
            findViewById(R.id.setting_FaceFeature).setVisibility(View.GONE);
        }
    }

    /**
     * 指定页面布局
     */
    public void setContentLayout() {
        setContentView(R.layout.activity_self_info);
    }

    /**
     * Callers pass exactly one non-empty value: the sex code with an empty area, or an empty sex
     * with an area code. The progress dialog shown here is hidden by message 3 or 4.
     */
    private void updateUserInfo(final String sex, final String area) {
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {

            public void run() {
                ApiResult apiResult = new ApiUrls(SelfInfoActivity.this).updateUserInfo(sex, area);

                if ("0".equals(apiResult.getStatus())) {
                    Message msg = Message.obtain();
                    msg.obj = apiResult;
                    //更新了性别时带上性别值，否则为地区更新
                    if (!TextUtils.isEmpty(sex)) {
                        // The sex code goes into arg1 so that message 3 can choose the view. For
                        // example, "2" gives arg1 2, which shows sexNames[1]; an area update sends
                        // -1.
                        msg.arg1 = Integer.parseInt(sex);
                    } else {
                        msg.arg1 = -1;
                    }
                    msg.what = 3;
                    messageHandler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.obj = apiResult;
                    msg.what = 4;
                    messageHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 获取昵称
     */
    private void fetchNickname() {
        // When the NICKNAME_QUERY_ENABLED flag is off, nothing is fetched and the view keeps
        // whatever the cache holds.
        if (AppConstants.NICKNAME_QUERY_ENABLED) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The phone number is formatted the same way here as in refreshNickname, so
                    // the key written by add matches the key read by find.
                    ApiResult result = new ApiUrls(MyApplication.getInstance()).getNickname(StringUtil.formatPhone(AccountData.getInstance().getBindphonenumber()));
                    if (result != null && "0".equalsIgnoreCase(result.getStatus())) {
                        String nickname = (String) result.getData();
                        if (nickname != null && !"".equals(nickname)) {
                            nickNameHelper.add(StringUtil.formatPhone(AccountData.getInstance().getBindphonenumber()), nickname);

                            // Message 5 makes the main thread read the cache again in
                            // refreshNickname, instead of this thread touching nicknameView.
                            messageHandler.obtainMessage(5, result).sendToTarget();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 加载性别和地区：成功为消息 1，失败为消息 2
     */
    private void loadUserInfo() {
        new Thread(new Runnable() {
            public void run() {
                ApiResult apiResult = new ApiUrls(SelfInfoActivity.this).getUserInfo();
                // The whole ApiResult is passed as obj; message 1 casts its data to UserInfoData,
                // and message 2 reads its message text.
                messageHandler.obtainMessage("0".equals(apiResult.getStatus()) ? 1 : 2, apiResult).sendToTarget();
            }
        }).start();
    }

    /**
     * 更新头像
     */
    private void loadHeadBitmap2() {
        // The loaded bitmap is ignored. Sending message 6 moves the work to the main thread, where
        // loadHeadIcon draws the avatar through ImageLoader.
        HeadBitmapData.getInstance().loadHeadBitmap(AccountData.getInstance().getBindphonenumber(), true, new HeadBitmapData.LoadHeadBitmapCallback() {

            @Override
            public void headBitmapLoaded(String s, Bitmap bitmap) {
                Message message = new Message();
                message.what = 6;
                messageHandler.sendMessage(message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; this method then dispatches on the view id.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.head_layout) {// 头像
            // The picked image returns under request code 200100 and is handled in
            // onActivityResult.
            Intent i = new Intent(this, FriendCicleSelectImageActivity.class);
            i.putExtra("channel", "mng_self_head");
            i.putExtra("need_select", 1);
            i.putExtra("showVideo", false);
            startActivityForResult(i, 200100);
        } else if (id == R.id.nickname_layout) {// 昵称
            Intent i6 = new Intent(this, ModifyNickActivity.class);
            // After ModifyNickActivity closes, onResume calls refreshNickname, so a changed
            // nickname appears without extra code here.
            i6.putExtra("nickname", nicknameView.getText().toString());
            startActivity(i6);
        } else if (id == R.id.more_recently) {// 联系人最近访问
            Intent i7 = new Intent(this, CurrentActivity.class);
            startActivity(i7);
        } else if (id == R.id.more_qrcode) {// 二维码
            Intent i5 = new Intent(this, MyQRCodeActivity.class);
            startActivity(i5);
        } else if (id == R.id.more_sex) {
            sexDialog.setItems(sexNames, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 sends code "1" and any other item sends "2", which keeps the rule
                    // that a code's label sits at index code minus one.
                    if (which == 0) {
                        updateUserInfo("1", "");
                    } else {
                        updateUserInfo("2", "");
                    }
                }
            });
            sexDialog.show();
        } else if (id == R.id.more_area) {
            // SettingAreaActivity reports its choice with the custom result code 10001, not
            // RESULT_OK; the first check in onActivityResult handles it.
            startActivityForResult(new Intent(SelfInfoActivity.this, SettingAreaActivity.class), 10000);
        } else if (id == R.id.more_address) {//收货地址
            startActivity(new Intent(SelfInfoActivity.this, SettingRecGoodsActivity.class));
        } else if (id == R.id.more_Consummation_Info) {//完善资料
            startActivity(new Intent(SelfInfoActivity.this, ConsummationInfoActivity.class));
        } else if (id == R.id.setting_FaceFeature) {  //人脸实名认证按钮
            showFaceVerifyDialog();
        }

    }


    /**
     * 弹出人脸识别确认密码框
     */
    private void showFaceVerifyDialog() {
        // The dialog and its listener are created only on first use; later calls reuse them and
        // just show the dialog again.
        if (pwdDialog == null) {

            pwdDialog = new PasswordDialog(this, R.style.TipDialog);

            pwdDialog.setOnPasswordListener(new PasswordDialog.OnPasswordListener() {
                @Override
                public void onPassword(String password) {
                    if (!(TextUtils.isEmpty(password))) {
                        // The entered password is checked against the password stored in
                        // AccountData, with no server request.
                        if (password.equals(AccountData.getInstance().getPassword())) {
                            Intent intent = new Intent();
                            // 指定目标应用包名和activity路径
                            intent.setClassName(SelfInfoActivity.this, "com.ralreno.oncon.activity.PreViewBreforeActivity");
                            // 检查目标应用是否存在
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                                pwdDialog.dismiss();
                            } else {
                                Log.info("setting", "人脸采集 跳转失败");
                            }
                        } else {
                            // When the password is wrong, the password dialog closes and an error
                            // dialog appears; confirming it reopens the password dialog with an
                            // empty input.
                            pwdDialog.dismiss();
                            DialogUtil.showConfirmDialog(SelfInfoActivity.this, "密码错误", "如果忘记原密码，请退出登录，点击“忘记密码”，使用短信验证码重新登陆后设置新密码", R.string.confirmexit, -1, false, new DialogCallback() {

                                @Override
                                public void onConfirm() {
                                    if (pwdDialog != null) {
                                        pwdDialog.show();
                                        //输入框清空
                                        if (pwdDialog.getInput() != null) {
                                            pwdDialog.getInput().setText("");
                                        }
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    } else {
                        Toast.makeText(SelfInfoActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
        // The input is cleared each time the dialog is shown, so earlier text is never left in the
        // field.
        pwdDialog.show();
        //输入框清空
        if (pwdDialog.getInput() != null) {
            pwdDialog.getInput().setText("");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This check ignores requestCode and expects data to carry areaInfo and areaCode; the area
        // code is sent while areaInfo waits for message 3.
        if (resultCode == 10001) {
            areaInfo = data.getStringExtra("areaInfo");
            areaCode = data.getStringExtra("areaCode");
            updateUserInfo("", areaCode);
        }
        // All four request codes lead to the same HeadImageHelper call, which updates headView
        // with the result.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 2002:
                case 200100:
                case 1001:
                case 1002:
                    HeadImageHelper.getInstance(SelfInfoActivity.this).handleResult(requestCode, cropBitmap, data, headView);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The phone number and nickname are set again on every resume, so changes made on other
        // screens appear when the user comes back.
        mobileView.setText(StringUtil.formatPhone(AccountData.getInstance().getBindphonenumber()));
        refreshNickname();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (headBitmap != null && !headBitmap.isRecycled()) {
            headBitmap.recycle();
        }
        if (cropBitmap != null && !cropBitmap.isRecycled()) {
            cropBitmap.recycle();
        }
        // This matches the registration that onCreate always makes, so the receiver is registered
        // exactly once before it is removed.
        unregisterReceiver(faceRegisterReceiver);
    }

    /**
     * 刷新昵称
     */
    private void refreshNickname() {
        // The lookup returns the nickname at index 0 and its save time at index 1, written as
        // yyyy-MM-dd HH:mm:ss.
        String[] nicks = nickNameHelper.find(StringUtil.formatPhone(AccountData.getInstance().getBindphonenumber()));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // With no saved time, the view is cleared and a fetch is started; when the fetch
            // succeeds, message 5 calls this method again.
            if (StringUtil.isEmpty(nicks[1])) {
                nicknameView.setText("");
                fetchNickname();
            } else {
                nicknameView.setText(nicks[0]);
                Date date = sdf.parse(nicks[1]);

                // INTERVAL_DAY is 86,400,000 ms. A nickname saved 25 hours ago is shown now, and a
                // fetch is also started to refresh it.
                if (System.currentTimeMillis() - date.getTime() > AlarmManager.INTERVAL_DAY) {
                    fetchNickname();
                }
            }
        } catch (ParseException e) {
            // A timestamp that cannot be parsed is only logged; the nickname set just above stays
            // on screen.
            Log.logException(e);
        }
    }

    /**加载头像*/
    private void loadHeadIcon() {
        ImageLoader.showHead(headView, AccountData.getInstance().getBindphonenumber());
    }

    /**
     * The handler is built while the activity is being created on the main thread, so it posts to
     * the main looper.
     */
    private MessageHandler messageHandler = new MessageHandler(this);

    /**
     * Because the class is static and keeps only a weak reference, queued messages cannot keep a
     * finished activity alive.
     */
    static class MessageHandler extends Handler {

        WeakReference<SelfInfoActivity> activityRef;

        MessageHandler(SelfInfoActivity activity) {
            activityRef = new WeakReference<SelfInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // If the activity has already been collected, the message is dropped.
            final SelfInfoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ApiResult apiResult = (ApiResult) msg.obj;
            switch (msg.what) {
                case 1:
                    activity.hideProgressDialog();
                    UserInfoData userInfoData = (UserInfoData) apiResult.getData();
                    if (!TextUtils.isEmpty(userInfoData.sex)) {
                        // Sex code "1" shows sexNames[0] and "2" shows sexNames[1].
                        activity.sexView.setText(activity.sexNames[Integer.parseInt(userInfoData.sex) - 1]);
                    }
                    if (!TextUtils.isEmpty(userInfoData.district)) {
                        // The Chinese district name is shown only when a district code is present.
                        activity.areaView.setText(userInfoData.district_zh_cn);
                    }
                    break;
                case 2:
                    activity.hideProgressDialog();
                    if (TextUtils.isEmpty(apiResult.getMessage())) {
                        activity.toastToMessage(activity.getResources().getString(R.string.enter_error_servernoresponse));
                    } else {
                        activity.toastToMessage(apiResult.getMessage());
                    }
                    break;
                case 3:
                    // arg1 -1 means an area update, whose label areaInfo was saved in
                    // onActivityResult.
                    if (-1 != msg.arg1) {
                        activity.sexView.setText(activity.sexNames[msg.arg1 - 1]);
                    } else {
                        activity.areaView.setText(activity.areaInfo);
                    }
                    activity.hideProgressDialog();
                    break;
                case 4:
                    activity.hideProgressDialog();
                    if (TextUtils.isEmpty(apiResult.getMessage())) {
                        activity.toastToMessage(activity.getResources().getString(R.string.enter_error_servernoresponse));
                    } else {
                        activity.toastToMessage(apiResult.getMessage());
                    }
                    break;
                case 5:
                    activity.refreshNickname();
                    break;
                case 6:
                    activity.loadHeadIcon();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 人脸是否已认证
     */
    private boolean faceRegistered = false;
}
