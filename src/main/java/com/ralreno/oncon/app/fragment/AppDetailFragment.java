/*
 * Shows the detail page of one app-center app and drives its buy, download, install and open
 * actions. The app record comes from the fragment arguments. A cached copy from the local database
 * is shown at once, then a background fetch stores and shows fresh detail; both reach the screen
 * through UiHandler message 1. Background threads, download callbacks and server callbacks never
 * touch views directly. They post numbered messages to UiHandler, which updates the views, the
 * progress bar and the status button. A package install/uninstall receiver is registered in
 * onActivityCreated and unregistered in onDestroy. MemberLookupTask fills in the member fields
 * used when an app is opened.
 */
package com.ralreno.oncon.app.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AppVersionInfoDetailActivity;
import com.ralreno.oncon.activity.BaseFragment;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.MoreAppByClassActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.appcenter.BuyAppAgreeTermActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.AllAppHelper;
import com.ralreno.oncon.data.db.DatabaseMan;
import com.ralreno.oncon.data.db.FaceHelper;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.widget.WebViewUI;

import java.io.File;

import unnamed.AppCenterManager;
import unnamed.AppConstants;
import unnamed.ApiResult;
import unnamed.ApiUrls;
import unnamed.AppDataRefresher;
import unnamed.AppStatusRequest;
import unnamed.BroadcastHelper;
import unnamed.ClickUtil;
import unnamed.DisplayUtil;
import unnamed.DownloadListener;
import unnamed.AppDownloader;
import unnamed.FileCache;
import unnamed.FileSizeUtil;
import unnamed.PackageUtil;
import unnamed.PluginLauncher;
import unnamed.SimpleApiService;
import unnamed.StringUtil;
import unnamed.WaitDialog;

/**
 * 应用详情页面
 */
@SuppressLint("NewApi")
public class AppDetailFragment extends BaseFragment implements
        View.OnClickListener {

    private LinearLayout screenImgLayout;
    private TextView introText;
    private WaitDialog dialog;
    public ProgressBar progressBar;
    private LinearLayout.LayoutParams imageLayoutParams;
    private int margin;
    private AppCenterManager appInstaller;
    private PersonAppData appData;
    private AppDownloader downloader;
    private FileCache fileManager;
    /**
     * Download URL saved by downloadApp; when the download completes, the handler uses it to drop
     * the cached entry.
     */
    private String installUrl;
    AllAppHelper appHelper;
    public TextView developerText;
    public RatingBar ratingBar;
    /**
     * Holds the download target directory (AppCenterManager.appDir), not the file; on completion
     * it is joined with fileName to locate the package.
     */
    private File downloadFile;
    private TextView developText;
    private TextView classText;
    private TextView dateText;
    private TextView versionText;
    private TextView sizeText;
    private TextView levelText;
    private TextView shareText;
    private TextView compatibilityText;
    private TextView languageText;
    private LinearLayout notesLayout;
    private LinearLayout websiteLayout;
    private LinearLayout appLayout;
    private Button statusButton;
    private String appName;
    private String appId;
    private String developerUrl;
    private String developer;
    /**
     * Set on the download thread from the install URL; it decides whether the file type is
     * accepted and names the finished file.
     */
    private String fileName;
    /**
     * enterCode and empId are normalized copies of the company and account ids from preferences,
     * set by loadMemberCodes.
     */
    private String enterCode;
    private String empId;
    /**
     * Stays null until MemberLookupTask finds a matching member; addMemberToApp copies whatever
     * value is present at that moment.
     */
    private String memberName;//成员名称
    private String enterId;//企业编号
    /**
     * The status button label right after the first updateButtonState call; tapping the button
     * while it reads "pause" restores this label.
     */
    private String defaultButtonText;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_app_detail,
                container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * loadAppData needs the views bound in onCreateView, which runs before this callback. The
     * receiver registered here is unregistered in onDestroy, so the two calls stay paired.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadAppData();
        registerPackageReceiver();
    }


    /**
     * Binds every view the handler later fills and routes the status button and the three link
     * rows to onClick. It also builds a wait dialog whose send item calls sendOpenRequest and then
     * dismisses the dialog.
     */
    private void initView(View rootView) {
        screenImgLayout = (LinearLayout) rootView
                .findViewById(R.id.appcenter_more_app_detail_screenimg_LL);
        introText = (TextView) rootView
                .findViewById(R.id.appcenter_more_app_detail_intro_value);
        developText = (TextView) rootView
                .findViewById(R.id.app_detail_develop_value);
        classText = (TextView) rootView
                .findViewById(R.id.app_detail_class_value);
        dateText = (TextView) rootView
                .findViewById(R.id.app_detail_date_value);
        versionText = (TextView) rootView
                .findViewById(R.id.app_detail_version_value);
        sizeText = (TextView) rootView
                .findViewById(R.id.app_detail_size_value);
        levelText = (TextView) rootView
                .findViewById(R.id.app_detail_level_value);
        shareText = (TextView) rootView
                .findViewById(R.id.app_detail_share_value);
        compatibilityText = (TextView) rootView
                .findViewById(R.id.app_detail_compatibility_value);
        languageText = (TextView) rootView
                .findViewById(R.id.app_detail_language_value);
        statusButton = (Button) rootView
                .findViewById(R.id.appcenter_more_app_detail_status_btn);
        notesLayout = (LinearLayout) rootView
                .findViewById(R.id.app_detail_v_notes_ll);
        websiteLayout = (LinearLayout) rootView
                .findViewById(R.id.app_detail_p_website_ll);
        appLayout = (LinearLayout) rootView
                .findViewById(R.id.app_detail_p_app_ll);
        statusButton.setOnClickListener(this);
        notesLayout.setOnClickListener(this);
        websiteLayout.setOnClickListener(this);
        appLayout.setOnClickListener(this);
        dialog = new WaitDialog(getActivity());
        dialog.setTitle(R.string.app_open_dialog_title);
        dialog.addItem(R.string.send, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendOpenRequest();
                dialog.dismiss();
            }
        }, false);

    }

    /**
     * 加载应用数据
     */
    private void loadAppData() {

        appData = (PersonAppData) getActivity().getIntent().getExtras()
                .get("data");
        // This assignment replaces the value read from the activity intent, so the "data" fragment
        // argument is the record used from here on; it must be present, or the field reads below
        // fail.
        appData = (PersonAppData) this.getArguments().getSerializable("data");
        appName = appData.app_name;
        appId = appData.app_id;
        developerUrl = appData.developer_url;
        developer = appData.developer;
        downloader = new AppDownloader(getActivity());
        fileManager = new FileCache(getActivity());
        appHelper = new AllAppHelper(AccountData.getInstance().getUsername());
        appInstaller = new AppCenterManager(getActivity());
        // Starts the member lookup early so memberName and enterId are likely filled before the
        // user opens the app.
        loadMemberCodes();
        // Each screenshot slot is 200x300 dp with 10 dp margins on the left and right, converted
        // to pixels for the current screen density.
        imageLayoutParams = new LinearLayout.LayoutParams(
                DisplayUtil.dpToPx(getActivity(), 200),
                DisplayUtil.dpToPx(getActivity(), 300));
        margin = DisplayUtil.dpToPx(getActivity(), 10);

        imageLayoutParams.leftMargin = margin;
        imageLayoutParams.rightMargin = margin;
        screenImgLayout.removeAllViews();

        // Shows the locally cached detail at once, if there is one; the network result below posts
        // the same message 1 again and overwrites these views.
        PersonAppData appdata = appHelper.findApp(appData.app_id);
        if (appdata != null) {
            handler.obtainMessage(1, appdata).sendToTarget();
        }

        final FragmentActivity activity = getActivity();
        // The detail request runs off the main thread. Only result code "0" stores the returned
        // record in the user's database and posts it for display. Storage failures are logged and
        // nothing is shown.
        new Thread() {
            public void run() {
                ApiResult result = new ApiUrls(activity)
                        .fetchAppDetail(MyApplication.getInstance().preferences
                                .getCompanyId(), appData);

                if ("0".equals(result.getCode())) {
                    try {
                        AllAppHelper.addAppDetail(DatabaseMan.getInstance()
                                .getDB(AccountData.getInstance().getUsername()), (PersonAppData) result
                                .getData());
                        if (((PersonAppData) result.getData()) != null) {
                            handler.obtainMessage(1,
                                    (PersonAppData) result.getData())
                                    .sendToTarget();
                        }
                    } catch (Exception e) {
                        Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                    }
                }
            }
        }.start();

        // Sets the button's first label from the app's status; that label is then captured as
        // defaultButtonText.
        appInstaller.updateButtonState(appData, statusButton, true);
        defaultButtonText = statusButton.getText().toString();

    }

    /**
     * 动态生成应用截图控件
     */
    private ImageView createScreenImageView() {

        // Returns null once the fragment is detached, for example when a late detail message
        // arrives; the caller skips null views.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        ImageView imageView = new ImageView(activity);
        imageView.setBackgroundColor(Color.parseColor("#a5a5a5"));// 设置图片背景色
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);// 设置开图片的缩放方式
        imageView.setLayoutParams(imageLayoutParams);
        return imageView;
    }


    /**
     * 加载截图
     */
    private void loadScreenshot(String picUrl, ImageView imageView) {
        // The cache file name is the app id plus the last URL segment; for example, app_id "42"
        // and ".../shots/a.png" give "42_a.png" inside the installer's picture directory, with
        // R.drawable.app_default as the placeholder.
        String[] split = picUrl.split("/");
        String picFileName = split[split.length - 1];
        String appfileName = appData.app_id + "_"
                + picFileName;
        FaceHelper.loadPicByGlide(getActivity(), picUrl,
                appInstaller.getPicDir() + appfileName,
                R.drawable.app_default, imageView);
    }


    /**
     * 改变应用状态（购买、安装）
     *
     * @param operate 0购买 1安装
     */
    private void changeAppStatus(final PersonAppData app,
                                 final View view, final String operate) {

        AppStatusRequest request = new AppStatusRequest(getActivity(),
                new AppStatusRequest.Callback() {
                    @Override
                    public void finish(ApiResult result) {
                        if ("0".equals(result.getCode())) {
                            if (!StringUtil.isEmpty((String) result.getData())) {
                                app.install_status = (String) result.getData();
                            }
                            if ("0".equals(operate)) {
                                handler.obtainMessage(3).sendToTarget();
                            } else if ("1".equals(operate)) {
                                handler.obtainMessage(5, app).sendToTarget();
                            }
                            Intent intent = new Intent("ONCON_APP_STATUS_CHANGE");
                            intent.putExtra("app", app);
                            BroadcastHelper.sendBroadcast(getActivity(), intent);
                        } else {
                            if ("0".equals(operate)) {
                                handler.obtainMessage(4).sendToTarget();
                            } else if ("1".equals(operate)) {
                                handler.obtainMessage(6).sendToTarget();
                            }
                        }
                    }
                });
        // Shows a progress indicator while the request runs, unlike countDownload, which runs
        // silently.
        request.setProgressShown(true);
        request.changeStatus(MyApplication.getInstance().preferences.getCompanyId(),
                MyApplication.getInstance().preferences.getAccountId(),
                AccountData.getInstance().getBindphonenumber(), app.app_id,
                app.app_type, operate);
    }


    /**
     * 下载应用
     */
    private void downloadApp(final PersonAppData app, ProgressBar progressBar) {
        if (TextUtils.isEmpty(app.app_install_url)) {
            return;
        }
        installUrl = app.app_install_url;
        new Thread() {
            @Override
            public void run() {
                fileName = WebViewUI.getFileName(installUrl, "");

                if (fileName.endsWith(".apk")) {
                    downloadFile = new File(AppCenterManager.appDir);
                }
                if (fileName.endsWith(".zip")) {
                    downloadFile = new File(AppCenterManager.appDir);
                }
                if (fileName.endsWith(".apk")
                        || fileName.endsWith(".zip")) {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        try {
                            downloader.download(installUrl, downloadFile,
                                    new DownloadListener() {
                                        @Override
                                        public void onProgress(
                                                int progressValue, int downUpdate) {
                                            // arg1 carries the update mode (0 adds to the current
                                            // progress, 1 sets it absolutely) and arg2 the amount;
                                            // see case 11.
                                            Message msg = new Message();
                                            msg.what = 11;
                                            msg.arg1 = downUpdate;
                                            msg.arg2 = progressValue;
                                            msg.obj = app;
                                            handler.sendMessage(msg);
                                        }

                                        @Override
                                        public void onStart(int max) {
                                            Message msg = new Message();
                                            msg.what = 10;
                                            msg.obj = max;
                                            handler.sendMessage(msg);
                                        }
                                    }, false);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 9;
                            handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 8;
                        handler.sendMessage(msg);
                    }
                } else {
                    handler.sendEmptyMessage(13);
                }

            }
        }.start();
        // Clears the stop flag that a pause tap sets with setFinished(true), so the new download
        // is not cancelled at once.
        downloader.setFinished(false);
    }

    /**
     * 注册应用安装/卸载广播
     */
    public void registerPackageReceiver() {
        // Both actions use data URIs of the "package" scheme; the receiver reads the package name
        // from that URI.
        IntentFilter mFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        mFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        mFilter.addDataScheme("package");
        getActivity().registerReceiver(packageReceiver, mFilter);
    }

    /**
     * Reads the ids synchronously. The member name and enterprise id come later from the database
     * on the AsyncTask thread pool, so this call returns before they are set.
     */
    public void loadMemberCodes() {
        enterCode = StringUtil
                .normalize(MyApplication.getInstance().preferences.getCompanyId());
        empId = StringUtil
                .normalize(MyApplication.getInstance().preferences.getAccountId());

        new MemberLookupTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver call made in onActivityCreated, on the same activity.
        getActivity().unregisterReceiver(packageReceiver);
    }

    @Override
    public void onClick(View v) {
        // Handles the status button and the three link rows; the other link rows use appName,
        // appId, developerUrl and developer, which message 1 may refresh.
        switch (v.getId()) {
            case R.id.appcenter_more_app_detail_status_btn:

                // Taps that come too quickly after the previous one are ignored, so one press does
                // not start two downloads.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                String pause = getResources().getString(R.string.moreapp_pause);
                Button button = (Button) v;
                // While a download runs the label is "pause"; tapping it tells the downloader to
                // stop and puts back the label captured in loadAppData.
                if (pause.equals(button.getText())) {
                    downloader.setFinished(true);
                    button.setText(defaultButtonText);
                    return;
                }
                // 购买
                if ("0".equals(appData.install_status)) {
                    Intent buyIntent = new Intent(getActivity(),
                            BuyAppAgreeTermActivity.class);
                    buyIntent.putExtra("data", appData);
                    startActivity(buyIntent);
                } else if ("1".equals(appData.install_status)) {
                    // 安装
                    if (getResources().getString(R.string.upgrade).equals(
                            button.getText())) {
                        appInstaller.clearAppFiles(appData);
                    }
                    // The label decides the action: "download" or "upgrade" starts a download,
                    // shows the progress bar and switches the label to pause; any other label
                    // opens the app.
                    if (getResources().getString(R.string.download).equals(
                            button.getText())
                            || getResources().getString(R.string.upgrade)
                            .equals(button.getText())) {
                        downloadApp(appData, progressBar);
                        progressBar.setVisibility(View.VISIBLE);
                        button.setText(R.string.moreapp_pause);

                    } else {
                        addMemberToApp();
                    }
                } else if ("2".equals(appData.install_status)) {
                    // The install report goes out before the type check, so it is sent for every
                    // app type. For a "web" app, this report is the only action of this branch;
                    // its success later triggers countDownload in case 5.
                    changeAppStatus(appData, v, "1");
                    // 安装
                    if ("native".equals(appData.app_type)) {// 原生应用
                        // A native app already marked localInstalled gets no download or open
                        // here, only the status report above.
                        if (!appData.localInstalled) {
                            if (getResources().getString(R.string.download)
                                    .equals(button.getText())
                                    || getResources().getString(R.string.upgrade)
                                    .equals(button.getText())) {
                                downloadApp(appData, progressBar);
                                progressBar.setVisibility(View.VISIBLE);
                                button.setText(R.string.moreapp_pause);
                            } else {
                                addMemberToApp();
                            }
                        }
                    } else if ("plugin".equals(appData.app_type)) {// 插件应用
                        if (getResources().getString(R.string.download).equals(
                                button.getText())
                                || getResources().getString(R.string.upgrade)
                                .equals(button.getText())) {
                            downloadApp(appData, progressBar);
                            progressBar.setVisibility(View.VISIBLE);
                            button.setText(R.string.moreapp_pause);

                        } else {
                            addMemberToApp();
                        }
                    }
                }
                break;
            case R.id.app_detail_v_notes_ll:
                Intent intentNotes = new Intent(getActivity(), AppVersionInfoDetailActivity.class);
                intentNotes.putExtra("titlename", appName);
                intentNotes.putExtra("app_id", appId);
                getActivity().startActivity(intentNotes);
                break;
            case R.id.app_detail_p_website_ll:
                // An empty developer URL shows a toast instead of opening the web view.
                if (!StringUtil.isEmpty(developerUrl)) {
                    Intent websiteIntent = new Intent(getActivity(), WebViewActivity.class);
                    websiteIntent.putExtra("url", developerUrl);
                    websiteIntent.putExtra("title", getResources().getString(R.string.app_detail_p_website));
                    getActivity().startActivity(websiteIntent);
                } else {
                    ((FragmentBaseActivity) getActivity()).toastToMessage(R.string.app_detail_no_website);
                }

                break;
            case R.id.app_detail_p_app_ll:
                // Lists the developer's other apps through MoreAppByClassActivity with loadMode 1;
                // an empty developer shows a toast.
                if (!StringUtil.isEmpty(developer)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("name", developer);
                    bundle.putInt("loadMode", 1);
                    Intent appIntent = new Intent(getActivity(), MoreAppByClassActivity.class);
                    appIntent.putExtras(bundle);
                    getActivity().startActivity(appIntent);
                } else {
                    ((FragmentBaseActivity) getActivity()).toastToMessage(R.string.app_detail_no_app);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 统计应用下载量
     */
    private void countDownload(final PersonAppData app) {
        AppStatusRequest request = new AppStatusRequest(
                MyApplication.getInstance(), new AppStatusRequest.Callback() {
            @Override
            public void finish(ApiResult result) {
                if ("0".equals(result.getCode())) {
                    app.download_times = String.valueOf(Integer.parseInt(app.download_times) + 1);
                    handler.obtainMessage(12, app.download_times).sendToTarget();
                }
            }
        });
        request.setProgressShown(false);
        request.addDownloadTimes(
                MyApplication.getInstance().preferences.getCompanyId(),
                MyApplication.getInstance().preferences.getAccountId(),
                AccountData.getInstance().getBindphonenumber(), app.app_id,
                app.app_type, "1");
    }


    /**
     * Sends the open request for this app off the main thread and shows the outcome on the UI
     * thread. A missing activity check skips the UI update, and the progress dialog is hidden
     * before the success or failure toast.
     */
    private void sendOpenRequest() {
        showProgressDialog(R.string.wait, false);
        final FragmentActivity activity = getActivity();
        new Thread() {
            public void run() {
                final ApiResult result = new SimpleApiService(activity)
                        .sendOpen(MyApplication.getInstance().preferences
                                .getCompanyId(), appData.app_id);

                // Uses the activity captured before the thread started, because getActivity() may
                // already return null by the time the request finishes.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        hideProgressDialog();
                        if ("0".equals(result.getCode())) {
                            toastToMessage(R.string.success);
                        } else {
                            toastToMessage(R.string.fail);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 打开应用，并附带当前登录成员的信息
     */
    private void addMemberToApp() {
        // Prefers the installer's own record for this app id and falls back to the page's record
        // when it has none.
        PersonAppData app = appInstaller.findApp2(appData.app_id);
        if (app == null) {
            app = appData;
        }
        // The member carries the looked-up name and enterprise id together with the bound phone
        // and normalized ids; the first two stay null if MemberLookupTask has not finished.
        MemberData member = new MemberData();
        member.name = memberName;
        member.mobile = AccountData.getInstance().getBindphonenumber();
        member.enter_code = enterCode;
        member.empid = empId;
        member.enterid = enterId;

        appInstaller.openApp(app, member);
    }

    /**
     * 监听应用安装/卸载，刷新按钮状态
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Strips the 8-character "package:" prefix; for example, "package:com.example.app"
            // gives "com.example.app", which is compared with the app's package name.
            String packagename = intent.getDataString().substring(8);
            if (packagename.equals(appData.app_packagename)) {
                // Both install and uninstall post message 7, which recomputes the button label
                // from the current app record.
                if (intent.getAction().equals(
                        Intent.ACTION_PACKAGE_ADDED)) {
                    handler.obtainMessage(7, packagename).sendToTarget();
                }
                if (intent.getAction().equals(
                        Intent.ACTION_PACKAGE_REMOVED)) {
                    handler.obtainMessage(7, packagename).sendToTarget();
                }
            }
        }
    };

    /**
     * Runs queryMember on a pool thread; the empty string it returns is not used.
     */
    class MemberLookupTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return queryMember(params);
        }

        protected String queryMember(String... params) {
            MemberHelper dbHelper = new MemberHelper(AccountData.getInstance()
                    .getUsername());
            // The member is matched by enterprise code and the account's bound phone; when no
            // match exists, memberName and enterId keep their earlier values.
            MemberData member = dbHelper.findMem(enterCode,
                    AccountData.getInstance().getBindphonenumber());
            if (member != null) {
                memberName = member.name;
                enterId = member.enterid;
            }
            return "";
        }
    }


    /**
     * Created when the fragment is constructed, so it runs on the looper of the thread that
     * creates the fragment; every view change in this class happens there.
     */
    private UiHandler handler = new UiHandler();

    class UiHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 1 shows detail; 2 to 6 are results of buy and install; 7 is a package
            // change; 8, 9 and 13 are download errors; 10 and 11 are download progress.
            switch (msg.what) {
                case 1:
                    PersonAppData detail = (PersonAppData) msg.obj;
                    introText.setText(StringUtil.normalize(detail.app_desc));
                    // An empty download count is stored as "0" in appData, so countDownload's
                    // later parseInt receives a number.
                    String downloadTimes = TextUtils.isEmpty(detail.download_times) ? "0" : detail.download_times;
                    appData.download_times = downloadTimes;
                    developerText.setText(StringUtil.normalize(detail.developername));
                    // The grade is parsed as a float only when present; a non-numeric grade would
                    // throw here.
                    if (!TextUtils.isEmpty(detail.grade)) {
                        ratingBar.setRating(Float.parseFloat(detail.grade));
                    }
                    // Refreshes the values used by the link rows in onClick, so they follow the
                    // latest detail rather than the original argument.
                    appName = detail.app_name;
                    appId = detail.app_id;
                    developerUrl = detail.developer_url;
                    developer = detail.developer;
                    developText.setText(StringUtil.normalize(detail.developername));
                    classText.setText(StringUtil.normalize(detail.app_class));
                    dateText.setText(StringUtil.normalize(detail.update_time));
                    versionText.setText(StringUtil.normalize(detail.app_version));
                    // The size is parsed as a double and formatted for display; parse errors are
                    // logged and leave the previous text.
                    if (!StringUtil.isEmpty(detail.app_size)) {
                        try {
                            String fileSize = FileSizeUtil.format(Double.valueOf(detail.app_size));
                            sizeText.setText(StringUtil.normalize(fileSize));
                        } catch (Exception e) {
                            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                        }
                    }
                    levelText.setText(StringUtil.normalize(detail.app_level));
                    shareText.setText(StringUtil.normalize(detail.family_share));
                    compatibilityText.setText(StringUtil.normalize(detail.compatibility));
                    languageText.setText(StringUtil.normalize(detail.lang));

                    // Old screenshots are removed first, so the cached and then the network detail
                    // do not stack two sets of images; the second element of each entry is the
                    // image URL.
                    screenImgLayout.removeAllViews();
                    if (((PersonAppData) msg.obj).screenImgs != null && ((PersonAppData) msg.obj).screenImgs.size() > 0) {
                        for (String[] screenImg : ((PersonAppData) msg.obj).screenImgs) {
                            ImageView imageView = createScreenImageView();
                            if (imageView != null) {
                                loadScreenshot(screenImg[1], imageView);
                                screenImgLayout.addView(imageView);
                            }
                        }
                    }
                    break;
                case 2:// 操作失败
                    appInstaller.showToast(R.string.moreapp_operate_fail);
                    break;
                case 3:// 购买成功
                    appInstaller.showToast(R.string.moreapp_buy_seccuss);
                    // Buying changed install_status through the server result, so the label is
                    // recomputed and the shared app data is refreshed.
                    appInstaller.updateButtonState(appData, statusButton, true);
                    AppDataRefresher.refresh();
                    break;
                case 4:// 购买失败
                    appInstaller.showToast(R.string.moreapp_buy_fail_rebuy);
                    break;
                case 5:// 安装成功
                    PersonAppData app5 = (PersonAppData) msg.obj;
                    appInstaller.showToast(R.string.moreapp_install_seccuss);
                    appInstaller.updateButtonState(app5, statusButton, true);
                    AppDataRefresher.refresh();
                    // 上报安装量
                    if ("web".equals(appData.app_type)) {
                        countDownload(appData);
                    }
                    break;
                case 6:// 安装失败
                    appInstaller.showToast(R.string.moreapp_install_fail_reinstall);
                    break;
                case 7:// 安装/卸载
                    appInstaller.updateButtonState(appData, statusButton, true);
                    break;
                case 13:
                    appInstaller.showToast(R.string.moreapp_filetype_not_support);
                    break;
                case 9:// 下载失败
                    appInstaller.showToast(R.string.moreapp_download_fail);
                    break;
                case 10:// 设置进度条
                    int max = (Integer) msg.obj;
                    progressBar.setMax(max);
                    break;
                case 11:
                    int downloadStatus = msg.arg1;
                    int value = msg.arg2;
                    PersonAppData app11 = (PersonAppData) msg.obj;
                    // Mode 0 adds the amount to the current progress and mode 1 sets it; for
                    // example, with progress 900 and an increment of 100, the bar reaches 1000.
                    if (downloadStatus == 0) {
                        int oldValue = progressBar.getProgress();
                        int newValue = oldValue + value;
                        progressBar.setProgress(newValue);
                    } else if (downloadStatus == 1) {
                        progressBar.setProgress(value);
                    }
                    // 安装
                    if (progressBar.getProgress() == progressBar.getMax()) {
                        if (!"web".equals(appData.app_type)) {// web 应用在安装成功（5）时上报
                            countDownload(app11);
                        }
                        progressBar.setVisibility(View.GONE);
                        // Marks the app as installed locally and queues message 5. The queued
                        // message runs after this case ends, so its toast and label update follow
                        // the install steps below.
                        Message msg1 = new Message();
                        msg1.what = 5;
                        appData.localInstalled = true;
                        msg1.obj = appData;
                        handler.sendMessage(msg1);
                        // The cached copy is removed by URL, and the downloaded file is found as
                        // the target directory plus the name derived from the URL.
                        fileManager.remove(installUrl);// 下载完成 删除缓存
                        File file = new File(downloadFile, fileName);
                        if ("native".equals(appData.app_type)) {// 安装原生应用
                            appInstaller.installApk(file);
                        } else if ("plugin".equals(appData.app_type)) {// 安装插件
                            // Before reopening, the plugin launcher drops any plugin loaded under
                            // the package name read from the downloaded file, then app lists are
                            // told through ONCON_MYAPP_CHANGEED, the label is refreshed and the
                            // app is opened.
                            PluginLauncher.getInstance(getActivity()).remove(PackageUtil.getPackageInfo(getActivity(), file.getAbsolutePath()).packageName);// 先移除原来的
                            BroadcastHelper.sendBroadcast(getActivity(), new Intent("ONCON_MYAPP_CHANGEED"));
                            appInstaller.updateButtonState(appData, statusButton, true);
                            addMemberToApp();
                        } else if ("web".equals(appData.app_type)) {// web应用
                            // A web app has no package to install, so it only announces the
                            // change, refreshes the label and opens.
                            BroadcastHelper.sendBroadcast(getActivity(), new Intent("ONCON_MYAPP_CHANGEED"));
                            appInstaller.updateButtonState(appData, statusButton, true);
                            addMemberToApp();
                        }
                    }
                    break;
                case 8:
                    appInstaller.showToast(R.string.moreapp_sdcard_not_exist);
                    break;
            }
        }
    }


}
