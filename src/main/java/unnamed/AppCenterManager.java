/*
 * Central controller for the app center. It reads and groups the user's apps from the local app
 * tables and decides, per app type (native, web, plugin, weex), how each app is opened. Web and
 * weex archives are downloaded, verified and unpacked under appDir before they open from disk.
 * Download progress comes through DownloadListener callbacks that update the shared PersonAppData
 * fields isDownloading, downloadedSize and maxSize, then hop to the UI thread to reopen the app
 * once downloadedSize reaches maxSize. App notifications are stored through MyAppHelper and pushed
 * to listeners registered under LISTENER_APP_NOTI.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;

import com.ryg.dynamicload.internal.DLIntent;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.MoreAppDetailActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppGroupData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.oncon.data.db.AllAppHelper;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.data.db.MyAppHelper;
import com.ralreno.oncon.weex.WeexBaseFragment;
import com.ralreno.oncon.weex.WeexSDK;
import com.ralreno.oncon.widget.WebViewUI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class AppCenterManager extends BaseController {

    /**
     * Per-account database helper. init creates it with the username current at that moment, and
     * it stays bound to that username until init runs again.
     */
    private MyAppHelper appHelper;

    /**
     * Root folder for downloaded archives and their unpacked folders, fixed when the class loads:
     * external storage path, package name, then "app" and a separator. getLocalPath,
     * loadWebPackage and the post-download rename all resolve files against it.
     */
    public static final String appDir = Environment.getExternalStorageDirectory().getAbsolutePath()
        + File.separator + MyApplication.getInstance().getPackageName() + File.separator + "app" + File.separator;


    /**
     * Cached logo folder, filled on the first call to getPicDir.
     */
    private String picDir;



    public AppCenterManager(Context context) {
        super(context);
    }

    private AppDownloader downloader;
    /**
     * Created on first use and reused afterwards, so every download started by downloadApp goes
     * through the same AppDownloader instance.
     */
    public AppDownloader getDownloader() {
        if (downloader == null) {
            downloader = new AppDownloader(context);
        }

        return downloader;
    }

    public FileCache fileCache;
    /**
     * Created on first use. The download listeners remove an install URL from it when a download
     * finishes or fails.
     */
    public FileCache getFileCache() {
        if (fileCache == null) {
            fileCache = new FileCache(context);
        }

        return fileCache;
    }

    @Override
    public void init() {
        // Binds the helper to the current account. getAppHelper calls this when no helper has been
        // created yet.
        appHelper = new MyAppHelper(AccountData.getInstance().getUsername());
    }

    @Override
    public void release() {

    }

    /**
     * Every database access in this class goes through here, so callers get a helper even if init
     * was never called.
     */
    public MyAppHelper getAppHelper() {
        if (appHelper == null) {
            init();
        }
        return appHelper;
    }

    /**
     * 卸载应用
     * */
    public void uninstallApp(PersonAppData app) {

        // Removes the app from the personal app table first, then stores install_status "2" in the
        // all-app table. updateButtonState shows the install label for that status.
        getAppHelper().delApp(app.enter_code, app.app_id);
        app.install_status = "2";
        AllAppHelper allAppHelper = new AllAppHelper(AccountData.getInstance().getUsername());
        allAppHelper.updAppStatus(app);

        if ("web".equals(app.app_type) || "weex".equals(app.app_type)) {
            // Remote web and weex apps have nothing on disk, so only the database state changes
            // for them.
            if (!isLocalPackage(app)) {
                // 线上应用
                return;
            }

            String downloadedFileLocalPath = getLocalPath(app);
            // The unpacked folder is the archive path minus its last four characters: appDir +
            // "app.zip" gives appDir + "app". Both the folder and the archive are deleted, so a
            // reinstall starts from a fresh download.
            String unpackedZipDir =
                    downloadedFileLocalPath.substring(0, downloadedFileLocalPath.length() - 4);

            // 清缓存目录
            if (FileUtil.exists(unpackedZipDir)) {
                FileUtil.deleteDir(new File(unpackedZipDir));
            }

            // 清下载路径
            if (FileUtil.exists(downloadedFileLocalPath)) {
                new File(downloadedFileLocalPath).delete();
            }
        }
    }

    /**
     * 获取分类
     * */
    public ArrayList<PersonAppCategoryData> getCategories() {
        return getAppHelper().findAllviewListCategory();
    }

    /**
     * Looks the app up by id in the current account's table. Callers treat a null return as the
     * app not being stored locally.
     */
    public PersonAppData findApp2(String appId) {
        return getAppHelper().findApp(appId);
    }

    /**
     * 获取PersonAppData数据和分类数据(平台号码点未分类的应用或具体分钟号点应用分类)
     * @param enterCode
     * @param userId
     * @param appClass1Code 平台号码点未分类的应用或具体分钟号点应用分类时传入
     * @return
     */
    public List<Object> getGroupedApps(String enterCode, String userId, String appClass1Code) {
        List<PersonAppData> allPersonApp = null;
        List<Object> result = new ArrayList<Object>();

        Map<String, PersonAppGroupData> groupMap = new HashMap<String, PersonAppGroupData>();
        // An empty category code loads all of the member's apps; otherwise only the apps under the
        // given first-level category are loaded.
        if (StringUtil.isEmpty(appClass1Code)) {
            allPersonApp = getAppHelper().findAllPersonApp(enterCode, userId);
        } else {
            allPersonApp = getAppHelper().findAllAppByCategoryId(enterCode, userId,appClass1Code);
        }
        // The first pass collects one group per distinct app_class2_code. An empty or null code
        // also counts as a key, so one uncoded app plus one coded app already make two groups.
        for (PersonAppData d : allPersonApp) {
            if (!groupMap.containsKey(d.app_class2_code)) {
                PersonAppGroupData g = new PersonAppGroupData();
                g.app_class2_code = d.app_class2_code;
                g.app_class2_name = d.app_class2_name;
                g.app_class2_priority = d.app_class2_priority;
                groupMap.put(g.app_class2_code, g);
            }
        }

        if (groupMap.size() > 1) {// 如果有2个或更多个应用拥有不同的该应用的二级分类，则需要把应用进行分组
            // Example: apps A("x"), B(""), C("x"), D("y") give [group x{A, C}, B, group y{D}].
            // Uncoded apps stay flat, and each group sits where its first member appears, with
            // later members appended to it.
            for (PersonAppData d : allPersonApp) {
                if (StringUtil.isEmpty(d.app_class2_code)) {

                    result.add(d);
                } else {
                    boolean alreadyExists = false;
                    // A linear scan of the result finds a group already placed for this code.
                    // groupMap alone cannot tell whether that group was added to the result yet.
                    for (int i = 0; i < result.size(); i++) {
                        if (result.get(i) instanceof PersonAppGroupData) {
                            PersonAppGroupData item = (PersonAppGroupData) result.get(i);
                            if (item.app_class2_code.equals(d.app_class2_code)) {
                                item.subApps.add(d);
                                alreadyExists = true;
                                break;
                            }
                        }
                    }
                    if (alreadyExists == false) {
                        groupMap.get(d.app_class2_code).subApps.add(d);
                        result.add(groupMap.get(d.app_class2_code));
                    }
                }
            }
        } else {// 只有一个分组，即要么没有分组，要么都是同一个分组
            // With zero or one distinct code the list stays flat, and an empty query yields an
            // empty list.
            result.addAll(allPersonApp);
        }

        return result;
    }

    /**
     * 自定义参数
     */
    public String buildCustParamJson(PersonAppData app) {
        // Produces {"cust_param": param}. org.json removes a key whose value is null, so a null
        // param yields "{}".
        JSONObject obj = new JSONObject();
        try {
            obj.put("cust_param", app.param);
        } catch (JSONException e) {
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return obj.toString();
    }

    /**
     * 安装 APK 文件
     */
    public void installApk(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the installer open the content URI issued by the FileProvider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the package name plus ".provider". It must match a declared
                // provider, or getUriForFile throws and the catch below shows the failure toast.
                Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                String mime = context.getContentResolver().getType(contentUri);
                intent.setDataAndType(contentUri, mime);
            } else {
                // Exactly API 23 uses a plain file URI, with the type looked up from the file
                // extension through getMimeType.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    String mimeType = getMimeType(file);
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, mimeType);
                } else {
                    // Older levels target the platform package installer activity directly, with
                    // the APK MIME type.
                    intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, including a missing installer, is printed and reported to the user.
            e.printStackTrace();
            showToast(R.string.moreapp_install_fail_reinstall);
        }

    }

    /**
     * 打开应用
     */
    public void openApp(final PersonAppData app, final MemberData p) {
        // Shortcut that never finishes the calling activity and passes no download listener.
        openAppWithListener(app, p, false, null);
    }

    /**
     * Dispatches on app_type. isFinished only reaches checkAndOpen, where it decides whether the
     * calling Activity is finished after a dialog. listener is used only for downloaded web
     * packages.
     */
    public void openAppWithListener(final PersonAppData app, final MemberData p, final boolean isFinished, DownloadListener listener) {
        if ("native".equals(app.app_type)) {
            // package_type "1" marks a native app that is not opened here, so the user only gets
            // an info toast.
            if ("1".equals(app.package_type)) {
                super.showToast(R.string.app_package_type_info);
                return;
            } else {
                checkAndOpen(app, p, isFinished);
            }
        } else if ("web".equals(app.app_type)) {
            // Web apps without a downloadable archive path open straight in the web view. Others
            // go through download, verification and unpacking first.
            if (!isLocalPackage(app)) {
                openWebApp(app, p, false, null);
            } else {
                openAppWithProgress(app, p, listener);
            }

        } else if ("plugin".equals(app.app_type)){
            if (!isLocalPackage(app)) {
                if("plugin://ymt_zhlw".equals(app.app_load_url)) {//一码通插件
                    PluginEntry one = PluginFactory.create("ymt_zhlw");
                    one.attach((Activity) context);
                    one.open(app,p);
                }else{
                    launchApp(app, null, p);
                }
            } else {
                checkAndOpen(app, p, isFinished);
            }

        } else if ("weex".equals(app.app_type)) {
            // Remote weex pages open by URL and clear the app's notification. Local weex packages
            // open by URL plus app id once storage permission is granted, and a denial does
            // nothing.
            if (!isLocalPackage(app)) {
                WeexSDK.getInstance().openWeexActivity(app.app_load_url);
                removeAppNoti(app.app_id);
            } else {
                CallDialer.requestPermissions(new PermissionCallback(){

                    @Override
                    public void onPermissionGranted(String[] grantedPermission) {
                        WeexSDK.getInstance().openWeexActivity(app.app_load_url,app.app_id);
                    }

                    @Override
                    public void onDenied(String[] deniedPermission) {

                    }
                }, "android.permission.WRITE_EXTERNAL_STORAGE");
            }

        } else if ("1".equals(app.package_type)) {
            // Any other app_type gets the info toast for package_type "1" and the parameter error
            // toast otherwise.
            super.showToast(R.string.app_package_type_info);
        } else {

            super.showToast(R.string.parameter_error);
        }
    }

    /**
     * 打开 Web App
     *
     * @param app
     * @param isLocal
     */
    private void openWebApp(PersonAppData app, MemberData p, boolean isLocal, WebViewUI activity) {
        // An empty load URL means nothing can be opened, and the toast then depends on
        // package_type.
        if (!TextUtils.isEmpty(app.app_load_url)) {
            try {
                String url = app.app_load_url;
                // Weex packages open from the unpacked folder path without a scheme, whether or
                // not isLocal is set. Web apps use the raw load URL unless isLocal is set.
                if(app.app_type.equals("weex")){
                    String downloadedFileLocalPath = getLocalPath(app);
                    String unpackedZipDir =
                            downloadedFileLocalPath.substring(0, downloadedFileLocalPath.length() - 4) + "/";
                    url=unpackedZipDir + app.app_load_url;
                    WeexSDK.getInstance().openWeexActivity(url);
                }else{
                    Log.d(AppConstants.LOG_TAG, "准备打开网页 ---- " + System.currentTimeMillis());
                    if (isLocal) {// 本地资源（已下载并解压的）
                        String downloadedFileLocalPath = getLocalPath(app);
                        String unpackedZipDir =
                                downloadedFileLocalPath.substring(0, downloadedFileLocalPath.length() - 4) + "/";

                        url = "file://" + unpackedZipDir + app.app_load_url;
                    }
                    // A non-empty groupId is forwarded to the web view. Member name and enterprise
                    // id fall back to empty strings when no member is given.
                    if(!TextUtils.isEmpty(app.groupId)){
                        new UrlBuilder(context)
                                .openWebView(app.app_id, url, app.app_name, true,
                                        app.app_transact_key, p==null?"":p.name, app.groupId, p==null?"":p.enterid,activity);
                    }else{
                        new UrlBuilder(context)
                                .openWebView(app.app_id, url, app.app_name, true,
                                        app.app_transact_key, p==null?"":p.name, "", p==null?"":p.enterid,activity);
                    }

                }

            } catch (Exception e) {
                // Failures are only logged; the notification below is still removed.
                Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
            }
            // 提醒管理
            removeAppNoti(app.app_id);
        } else if ("1".equals(app.package_type)) {
            super.showToast(R.string.app_package_type_info);
        } else {
            super.showToast(R.string.parameter_error);
        }
    }

    /**
     * Fragment counterpart of openWebApp for weex packages. An open_url set by
     * downloadAndOpenWeexApp takes precedence over app_load_url. The fragment loads only when
     * isLocal is true; when it is false nothing is loaded, but the notification is still removed.
     */
    private void openFragmentApp(PersonAppData app, MemberData p, boolean isLocal, WeexBaseFragment fragment) {
        if (!TextUtils.isEmpty(app.app_load_url)) {
            try {
                String url = !TextUtils.isEmpty( app.open_url )?app.open_url:app.app_load_url;
                if (isLocal) {
                    // 本地资源（已下载并解压的）
                    String downloadedFileLocalPath = getLocalPath(app);
                    String unpackedZipDir = downloadedFileLocalPath.substring(0, downloadedFileLocalPath.length() - 4) + "/";
                    url = "file://" + unpackedZipDir + url;
                    fragment.load(url);
                }

            } catch (Exception e) {
                Log.e(e);
            }
            // 提醒管理
            removeAppNoti(app.app_id);
        } else if ("1".equals(app.package_type)) {
            super.showToast(R.string.app_package_type_info);
        } else {
            super.showToast(R.string.parameter_error);
        }
    }

    /**
     * Starts the web download-or-open flow without a target web view.
     */
    public void openAppWithProgress(final PersonAppData app, final MemberData p, final DownloadListener listener) {
        downloadThenOpenWeb(app, p, listener, null);
    }

    public void downloadAndOpenWebApp(final Activity activity, final WebViewUI webView, final String appId) {
        CallDialer.requestPermissions(new PermissionCallback(){

            @Override
            public void onPermissionGranted(String[] grantedPermission) {
                // The app and the current member are looked up inside the permission callback, so
                // the code acts on the database state at grant time. An unknown app id does
                // nothing.
                final PersonAppData data = findApp2(appId);
                MemberHelper memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
                final MemberData p = memberHelper.findMem(MyApplication.getInstance().preferences.getCompanyId(),
                        AccountData.getInstance().getBindphonenumber());

                if (data != null) {
                    //初始化下载
                    downloadThenOpenWeb(data, p, new DownloadListener() {

                        @Override
                        public void onStart(int maxSize) {
                            data.maxSize = maxSize;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showProgressDialog(R.string.wait, true);
                                }
                            });
                        }

                        @Override
                        public void onProgress(final int downloadedSize, int mode) {
                            // mode 2 reports failure, mode 0 adds a chunk to the running total and
                            // mode 1 sets an absolute total. Example: maxSize 1000 with mode-0
                            // chunks of 400 and 600 reaches 1000 and triggers completion.
                            if (mode == 2) {
                                // Clearing the flag lets a later tap start a new download, since
                                // downloadApp only starts when it can switch isDownloading from
                                // false to true.
                                data.isDownloading.set(false);
                                getFileCache().remove(data.app_install_url);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(R.string.download_failed);
                                        hideProgressDialog();
                                    }
                                });
                                return;
                            } else if (mode == 0) {
                                data.downloadedSize += downloadedSize;
                            } else if (mode == 1) {
                                data.downloadedSize = downloadedSize;
                            }
                            if (data.downloadedSize >= data.maxSize) {
                                // Completion releases the download flag and drops the install URL
                                // from the file cache before the UI-thread reopen.
                                data.isDownloading.compareAndSet(true, false);
                                getFileCache().remove(data.app_install_url);
                            }

                            // 通知界面更新
                            activity.runOnUiThread(new Runnable() {
                                // runOnUiThread moves the dialog and the reopen onto the UI
                                // thread. The failure call from downloadApp arrives on its worker
                                // thread.
                                @Override
                                public void run() {
                                    if (data.downloadedSize >= data.maxSize) {
                                        hideProgressDialog();
                                        downloadThenOpenWeb(data, p, null, webView);
                                    }
                                }
                            });
                        }

                    }, webView);
                }
            }

            @Override
            public void onDenied(String[] deniedPermission) {

            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE");

    }

    /**
     * weex App下载并打开
     * @param activity
     * @param fragment
     * @param appId
     * @param openUrl
     */
    public void downloadAndOpenWeexApp(final Activity activity, final WeexBaseFragment fragment, final String appId, final String openUrl) {
        CallDialer.requestPermissions(new PermissionCallback(){

            @Override
            public void onPermissionGranted(String[] grantedPermission) {
                final PersonAppData data = findApp2(appId);
                MemberHelper memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
                final MemberData p = memberHelper.findMem(MyApplication.getInstance().preferences.getCompanyId(),
                        AccountData.getInstance().getBindphonenumber());
                android.util.Log.d("weexdebug","emm PersonAppData----"+(data!=null));
                if (data != null) {
                    // open_url is written into the in-memory record, so openFragmentApp loads that
                    // page instead of app_load_url.
                    if(!TextUtils.isEmpty(openUrl)){
                        data.open_url=openUrl;
                    }
                    //初始化下载
                    downloadThenOpenFragment(data, p, new DownloadListener() {

                        @Override
                        public void onStart(int maxSize) {
                            data.maxSize = maxSize;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showProgressDialog(R.string.wait, true);
                                }
                            });
                        }

                        @Override
                        public void onProgress(final int downloadedSize, int mode) {
                            if (mode == 2) {
                                data.isDownloading.set(false);
                                getFileCache().remove(data.app_install_url);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(R.string.download_failed);
                                        hideProgressDialog();
                                    }
                                });
                                return;
                            } else if (mode == 0) {
                                data.downloadedSize += downloadedSize;
                            } else if (mode == 1) {
                                data.downloadedSize = downloadedSize;
                            }
                            if (data.downloadedSize >= data.maxSize) {
                                data.isDownloading.compareAndSet(true, false);
                                getFileCache().remove(data.app_install_url);
                            }

                            // 通知界面更新
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (data.downloadedSize >= data.maxSize) {
                                        hideProgressDialog();
                                        downloadThenOpenFragment(data, p, null, fragment);
                                    }
                                }
                            });
                        }

                    }, fragment);
                }else{

                    // When the app record is not stored yet, the whole call repeats after two
                    // seconds on the UI thread. It keeps retrying every two seconds for as long as
                    // findApp2 returns null.
                    final Timer timer = new Timer();
                    TimerTask task = new TimerTask() {

                        @Override
                        public void run() {
                            timer.cancel();
                            // 应用数据尚未就绪, 稍后重试
                            activity.runOnUiThread(new Runnable(){
                                public void run(){
                                    downloadAndOpenWeexApp(activity,fragment,appId,openUrl);
                                }
                            });
                        }
                    };
                    try {
                        // Each retry creates its own Timer, which the task cancels when it runs.
                        timer.schedule(task, 2000);

                    } catch (Exception e) {
                        Log.w("", e.getMessage());
                    }
                }
            }

            @Override
            public void onDenied(String[] deniedPermission) {

            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE");

    }

    // 下载 Web App, 并打开
    public void downloadThenOpenWeb(final PersonAppData data, final MemberData p, final DownloadListener listener, final WebViewUI activity) {
        CallDialer.requestPermissions(new PermissionCallback(){

            @Override
            public void onPermissionGranted(String[] grantedPermission) {
                // findPackageInfo may verify and unzip a downloaded archive here, so the first
                // open after a download does the unpacking.
                PackageInfo installedPackageInfo = findPackageInfo(data);
                if (installedPackageInfo == null) {
                    Log.d(AppConstants.LOG_TAG, "下载开始 ---- " + System.currentTimeMillis());
                    // With nothing usable on disk, the app downloads with the caller's listener
                    // and without unzipping. The caller reopens after completion, and
                    // loadWebPackage unpacks then.
                    downloadApp(data, listener, false);
                } else {
                    // A usable package opens at once from disk, even when a newer version exists.
                    openWebApp(data, p, true, activity);
                    // isInstalledVersionMatch returns VersionUtil.needsUpdate for the unpacked
                    // version and app_version. A true result starts a silent background download
                    // of the new archive.
                    if (isInstalledVersionMatch(data, installedPackageInfo)) {
                        // autoUnzip is true here and no progress dialog is shown, though
                        // completion and failure still hide one.
                        downloadApp(data, new DownloadListener() {

                            @Override
                            public void onStart(final int maxSize) {
                                data.maxSize = maxSize;

                            }

                            @Override
                            public void onProgress(final int downloadedSize, int mode) {
                                if (mode == 2) {
                                    data.isDownloading.set(false);
                                    getFileCache().remove(data.app_install_url);
                                    ((Activity)context).runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            showToast(R.string.download_failed);
                                            hideProgressDialog();
                                        }
                                    });
                                    return;
                                } else if (mode == 0) {
                                    data.downloadedSize += downloadedSize;
                                } else if (mode == 1) {
                                    data.downloadedSize = downloadedSize;
                                }
                                if (data.downloadedSize >= data.maxSize) {
                                    data.isDownloading.compareAndSet(true, false);
                                    getFileCache().remove(data.app_install_url);
                                    Log.d(AppConstants.LOG_TAG, "下载完成 ---- " + System.currentTimeMillis());
                                }

                                // 通知界面更新
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (data.downloadedSize >= data.maxSize) {
                                            hideProgressDialog();
                                            // On completion, the file named stem + "_temp" in
                                            // appDir is renamed to the archive name, so "app_temp"
                                            // becomes "app.zip". A later loadWebPackage call can
                                            // then verify and unpack the new archive once the
                                            // unpacked version needs an update.
                                            new File(appDir + stripExtension(getFileName(data.app_install_url))+"_temp")
                                                    .renameTo(new File(appDir+getFileName(data.app_install_url)));
                                        }
                                    }
                                });
                            }

                        }, true);
                        // The update time is recorded as soon as the background download starts,
                        // not when it finishes.
                        AppUpdateRecorder.getInstance(context.getApplicationContext()).record(data, System.currentTimeMillis());
                    }
                }
            }

            @Override
            public void onDenied(String[] deniedPermission) {

            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE");

    }

    /**
     * 下载 Weex App, 并打开
     * @param data
     * @param p
     * @param listener
     * @param fragment
     */
    public void downloadThenOpenFragment(final PersonAppData data, final MemberData p, final DownloadListener listener, final WeexBaseFragment fragment) {
        CallDialer.requestPermissions(new PermissionCallback(){

            @Override
            public void onPermissionGranted(String[] grantedPermission) {
                // Mirror of downloadThenOpenWeb for weex fragments. The package opens through
                // openFragmentApp, with the same background update and _temp rename.
                PackageInfo installedPackageInfo = findPackageInfo(data);
                if (installedPackageInfo == null) {
                    downloadApp(data, listener, false);
                } else {
                    openFragmentApp(data, p, true, fragment);
                    if (isInstalledVersionMatch(data, installedPackageInfo)) {
                        downloadApp(data, new DownloadListener() {

                            @Override
                            public void onStart(final int maxSize) {
                                data.maxSize = maxSize;

                            }

                            @Override
                            public void onProgress(final int downloadedSize, int mode) {
                                if (mode == 2) {
                                    data.isDownloading.set(false);
                                    getFileCache().remove(data.app_install_url);
                                    ((Activity)context).runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            showToast(R.string.download_failed);
                                            hideProgressDialog();
                                        }
                                    });
                                    return;
                                } else if (mode == 0) {
                                    data.downloadedSize += downloadedSize;
                                } else if (mode == 1) {
                                    data.downloadedSize = downloadedSize;
                                }
                                if (data.downloadedSize >= data.maxSize) {
                                    data.isDownloading.compareAndSet(true, false);
                                    getFileCache().remove(data.app_install_url);
                                }

                                // 通知界面更新
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (data.downloadedSize >= data.maxSize) {
                                            hideProgressDialog();
                                            new File(appDir + stripExtension(getFileName(data.app_install_url))+"_temp")
                                                    .renameTo(new File(appDir+getFileName(data.app_install_url)));
                                        }
                                    }
                                });
                            }

                        }, true);
                        AppUpdateRecorder.getInstance(context.getApplicationContext()).record(data, System.currentTimeMillis());
                    }
                }
            }

            @Override
            public void onDenied(String[] deniedPermission) {

            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE");

    }



    // 下载 Web App
    private void downloadApp(final PersonAppData data, final DownloadListener listener, final boolean autoUnzip) {
        // Only one download per PersonAppData runs at a time. The compare-and-set succeeds only
        // when no download is marked, and a second call while one runs does nothing.
        if (data.isDownloading.compareAndSet(false, true)) {
            // Without a network the flag is released right away, so a later call can retry.
            if (!NetworkUtil.isNetworkAvailable(context)) {
                data.isDownloading.set(false);
                showToast(R.string.no_network);
                return;
            }

            // The transfer runs on a new background thread, so the caller returns immediately.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Log.d("download:" + data.app_install_url);
                        File path = new File(appDir);
                        if (getDownloader().download(data.app_install_url, path, listener, autoUnzip)) {
                            getDownloader().setFinished(true);
                            // With a listener, the listener's completion handling clears
                            // isDownloading. Without one nothing else would, so it is cleared
                            // here.
                            if (listener == null) {
                                data.isDownloading.set(false);
                            }
                        } else {
                            data.isDownloading.set(false);
                        }
                    } catch (Exception e) {
                        data.isDownloading.set(false);
                        if (listener != null) {
                            // mode 2 tells the listener the download failed, so it can hide its
                            // dialog and show a toast.
                            listener.onProgress(0, 2);
                        }
                        Log.e(e);
                    }
                }

            }.start();
        }
    }

    /**
     * Used for native apps, which are matched by app_packagename against this list.
     */
    public List<PackageInfo> getInstalledPackages2() {
        // Only permissions and activities are requested, so other parts of the returned
        // PackageInfo objects may be empty.
        return context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_ACTIVITIES);
    }

    /**
     * 获取已下载的 web 包信息, 必要时先校验并解压
     *
     * @param app
     */
    public static PackageInfo loadWebPackage(PersonAppData app) {
        // Returns a PackageInfo built from the webprofile.json of the unpacked folder. It returns
        // null when there is no usable archive path, no archive, a failed check or no readable
        // profile.
        if (TextUtils.isEmpty(app.app_install_url)) {
            return null;
        }

        String downloadedFileLocalPath = getLocalPath(app);
        String unpackedZipDir = downloadedFileLocalPath.substring(0, downloadedFileLocalPath.length() - 4);

        boolean unpackDirExists = FileUtil.exists(unpackedZipDir);
        if (unpackDirExists) {
            // A current, readable profile is returned as it is. An unreadable or outdated one
            // falls through, so the folder is rebuilt from the archive.
            PackageInfo p = readWebProfile(unpackedZipDir, app);
            if (p == null || VersionUtil.needsUpdate(p.versionName, app.app_version)) {
                // 解压目录存在, 并且配置文件未能正常获取, 或者版本号小于当前版本
                // 则清除解压缩目录
            } else {
                return p;
            }
        }
        // Deleting the stale folder before unzipping keeps files from an older version out of the
        // new one.
        if (unpackDirExists) {
            FileUtil.deleteDir(new File(unpackedZipDir));
        }
        if (FileUtil.exists(downloadedFileLocalPath)) {
            try {
                // The archive is checked with ZipVerify before extraction. An archive that fails
                // is deleted, so the next open downloads it again.
                ZipVerify zv = new ZipVerify(downloadedFileLocalPath);
                Log.i("压缩包校验开始:" + downloadedFileLocalPath + " ---- " + System.currentTimeMillis());
                if (zv.verify()) {
                    Log.i("压缩包校验结束, 通过. 准备解压 " + downloadedFileLocalPath + "---- " + System.currentTimeMillis());
                    // 解压
                    unpackDirExists = ZipUtil.unzip(downloadedFileLocalPath, appDir);
                    Log.i("压缩包校验结束, 通过. 解压完成 " + downloadedFileLocalPath + "---- " + System.currentTimeMillis());
                } else {
                    unpackDirExists = false;
                    zv.getFile().delete();
                }
            } catch (Exception e) {
                Log.e(e);
            }
        }

        // The result is null whenever extraction did not report success, or when the archive was
        // missing and no folder existed.
        if (unpackDirExists) {
            return readWebProfile(unpackedZipDir, app);
        } else {
            return null;
        }
    }

    /**
     * 读取 web 文件的版本号
     *
     * @param unpackedZipDir
     * @return
     */

    public static PackageInfo readWebProfile(String unpackedZipDir, PersonAppData app) {
        // Reads unpackedZipDir + "/webprofile.json" and returns a PackageInfo whose packageName is
        // the app id and whose versionName is the file's "version" string. A missing file, bad
        // JSON or a missing key yields null.
        String configPath = unpackedZipDir + "/webprofile.json";
        if (FileUtil.exists(configPath)) {
            try {
                JSONObject obj = new JSONObject(new String(FileUtil.readBytes(configPath)));
                PackageInfo installedPackageInfo = new PackageInfo();
                installedPackageInfo.packageName = app.app_id;
                installedPackageInfo.versionName = obj.getString("version");
                return installedPackageInfo;
            } catch (Exception e) {
                Log.e(e);
            }
        }

        return null;
    }

    /**
     * 查找下载并安装的 APP.
     *
     * @param app
     * @param installedPackages
     * @return
     */
    public PackageInfo findInstalledPackage(PersonAppData app, List<PackageInfo> installedPackages) {
        // Same lookup as findPackageInfo, except that native apps are matched against the caller's
        // list instead of a fresh PackageManager query. This lets a caller reuse one list across
        // many apps.
        if ("plugin".equals(app.app_type)) {
            String localPath = getLocalPath(app);
            if (FileUtil.exists(localPath)) {
                // A plugin counts as present only when its APK exists at the local path and
                // PluginLauncher can load it. Otherwise the later type checks do not match and
                // null is returned.
                PluginPackage pi = PluginLauncher.getInstance(context).loadApk(localPath);
                if (pi != null) {
                    return pi.packageInfo;
                }
            }
        }

        if ("native".equals(app.app_type)) {
            for (PackageInfo p : installedPackages) {
                if (p.packageName.equals(app.app_packagename)) {
                    return p;
                }
            }
        }
        // Web and weex apps may be verified and unpacked as a side effect of this lookup.
        if ("web".equals(app.app_type) || "weex".equals(app.app_type)) {
            return loadWebPackage(app);
        }
        return null;
    }

    /**
     * 查找已下载的 APP.
     *
     * @param app
     * @return
     */
    public PackageInfo findPackageInfo(PersonAppData app) {
        // Plugins are loaded from the downloaded APK and native apps are searched among the
        // installed packages. Web and weex apps use the unpacked profile, unpacking the archive if
        // needed. Other types give null.
        if ("plugin".equals(app.app_type)) {
            String localPath = getLocalPath(app);
            if (FileUtil.exists(localPath)) {
                PluginPackage pi = PluginLauncher.getInstance(context).loadApk(localPath);
                if (pi != null) {
                    return pi.packageInfo;
                }
            }
        }

        if ("native".equals(app.app_type)) {
            List<PackageInfo> installedPackages = getInstalledPackages2();
            for (PackageInfo p : installedPackages) {
                if (p.packageName.equals(app.app_packagename)) {
                    return p;
                }
            }
        }
        if ("web".equals(app.app_type) || "weex".equals(app.app_type)) {
            return loadWebPackage(app);
        }
        return null;
    }

    /**
     * 加载 APP LOGO.
     *
     * @param app
     * @return
     */
    public Bitmap loadAppLogo(PersonAppData app) {
        // Only reads an already cached file and never downloads, so an uncached logo gives null.
        if (TextUtils.isEmpty(app.app_logo_url)) {
            return null;
        }
        // Example: app_id "42" and logo URL ".../img/logo" give picDir + "42_logo".
        String[] ps = app.app_logo_url.split("/");
        String n = ps[ps.length - 1];
        // app_logo_url 不一定以 png 或 jpg 结尾, 所以在这里将 appId 作为前缀, 保证它唯一.
        String p = getPicDir() + app.app_id + "_" + n;
        if (new File(p).exists()) {
            return BitmapFactory.decodeFile(p);
        }
        return null;
    }

    /**
     * 图片保存目录
     *
     * @return
     */
    public String getPicDir() {
        // Computed once. The folder is on external storage when CallDialer reports an SD card and
        // in the app's internal files folder otherwise, both ending in pic/app/.
        if (TextUtils.isEmpty(picDir)) {
            if (CallDialer.hasSdcard()) {
                picDir =
                        Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                                + context.getPackageName() + File.separator + "pic" + File.separator + "app"
                                + File.separator;
            } else {
                picDir =
                        MyApplication.getInstance().getApplicationContext()
                                .getFilesDir()
                                .getAbsolutePath() + File.separator + "pic" + File.separator + "app" + File.separator;
            }
        }
        return picDir;
    }

    public void updateButton(PersonAppData app, Button button) {
        // keepBackground is false here, so status "2" also restyles the button.
        updateButtonState(app, button, false);
    }
    public void setButtonPending(PersonAppData app, Button button) {

        // Disables the button while an action runs and shows the label for the current status. A
        // null app leaves the button untouched.
        if (app != null) {
            button.setEnabled(false);
            if ("0".equals(app.install_status)) {
                if (TextUtils.isEmpty(app.price)) {
                    button.setText(R.string.appcenter_more_app_free);
                } else {
                    button.setText(app.price);
                }

            } else if ("1".equals(app.install_status) || "2".equals(app.install_status)) {
                button.setText(R.string.app_set);
            } else {
                button.setText("");
            }
        }
    }
    public void updateButtonState(PersonAppData data, Button button, boolean keepBackground) {
        // install_status and app_type set the label: "0" shows the price or free text, "1" shows
        // open, upgrade or download, "2" shows install or download, and any other status an empty
        // label. Null data leaves the button untouched.
        if (data != null) {
            String install_status = data.install_status;
            String app_type = data.app_type;

            if ("0".equals(install_status)) {
                if (TextUtils.isEmpty(data.price)) {
                    button.setText(R.string.appcenter_more_app_free);
                } else {
                    button.setText(data.price);
                }
                button.setEnabled(true);
            } else if ("1".equals(install_status)) {
                // Remote web and plugin apps always show open. Local ones show download until the
                // archive or APK is on disk, then upgrade or open depending on the version.
                if ("web".equals(app_type) || "plugin".equals(app_type)) {
                    if (!isLocalPackage(data)) {
                        button.setText(R.string.moreapp_open);
                    } else {
                        if (FileUtil.exists(getLocalPath(data))) {
                            // An empty list is enough here, because web and plugin lookups in
                            // findInstalledPackage never read it.
                            if (hasUpdate(data, new ArrayList<PackageInfo>())) {
                                button.setText(R.string.upgrade);
                            } else {
                                button.setText(R.string.moreapp_open);
                            }
                        } else {
                            button.setText(R.string.download);
                        }
                    }
                    button.setEnabled(true);
                } else if ("native".equals(app_type)) {
                    // localInstalled is checked before any version check, so a flagged native app
                    // always shows open.
                    if (data.localInstalled) {
                        button.setText(R.string.moreapp_open);
                    } else {
                        // Otherwise the installed package list decides between upgrade and
                        // download.
                        if (hasUpdate(data, getInstalledPackages2())) {
                            button.setText(R.string.upgrade);
                        } else {
                            button.setText(R.string.download);
                        }
                    }
                    button.setEnabled(true);
                }
            } else if ("2".equals(install_status)) {
                if ("web".equals(app_type) || "plugin".equals(app_type)) {
                    if (!isLocalPackage(data)) {
                        button.setText(R.string.moreapp_install);
                        // keepBackground lets a caller keep its own styling and change only the
                        // text.
                        if (!keepBackground) {
                            button.setBackgroundResource(R.drawable.moreapp_install_btn);
                            button.setTextColor(Color.WHITE);
                        }
                    } else {
                        if (FileUtil.exists(getLocalPath(data))) {
                            button.setText(R.string.moreapp_install);
                            if (!keepBackground) {
                                button.setBackgroundResource(R.drawable.moreapp_install_btn);
                                button.setTextColor(Color.WHITE);
                            }
                        } else {
                            button.setText(R.string.download);
                            if (!keepBackground) {
                                button.setBackgroundResource(R.drawable.moreapp_open_btn);
                            }
                        }
                    }
                    button.setEnabled(true);
                } else if ("native".equals(app_type)) {
                    if (data.localInstalled) {
                        button.setText(R.string.moreapp_install);
                        if (!keepBackground) {
                            button.setBackgroundResource(R.drawable.moreapp_install_btn);
                            button.setTextColor(Color.WHITE);
                        }
                    } else {
                        button.setText(R.string.download);
                        if (!keepBackground) {
                            button.setBackgroundResource(R.drawable.moreapp_open_btn);
                        }
                    }
                    button.setEnabled(true);
                }
            } else {
                button.setText("");
                button.setEnabled(true);
            }
        }

    }

    public void addFcNoti(FeedItem bc) {
        // Feed notifications are stored under the item's id, bc.id.
        getAppHelper().addOrUpdateFcNoti(bc.id, bc);
    }

    public void clearFcNoti() {
        getAppHelper().clearAllFcNoti();
    }

    public HashMap<String, FeedItem> getNoReadFcNoti() {
        return getAppHelper().getAll_NoReadFcNoti();
    }

    public HashMap<String, FeedItem> getReadFcNoti() {
        return getAppHelper().getAll_ReadFcNoti();
    }

    public void markFcNotiRead() {
        getAppHelper().updateRead();
    }

    public FeedItem getNewNoReadFcNoti() {

        return getAppHelper().getNew_NoReadFcNoti();
    }

    /**
     * 通知 UI 更新界面
     */
    public void notifyListenersRefresh() {
        List<AppNotiListener> listeners =
                MyApplication.getInstance()
                        .getListeners("LISTENER_APP_NOTI");
        if (listeners != null && listeners.size() > 0) {
            // Iterates over a copy, so a listener that registers or unregisters during its
            // callback does not disturb the loop over the shared list. Each listener's exception
            // is swallowed so the remaining listeners still get called.
            List<AppNotiListener> l2 = new ArrayList<AppNotiListener>();
            l2.addAll(listeners);
            for (int i = 0; i < l2.size(); i++) {
                try {
                    l2.get(i).onRefresh();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 添加应用提醒. 在本地保存, 同时通知 UI.
     *
     * @param appId
     * @param notiContent
     */
    public void addAppNoti2(String appId, String notiContent) {
        // Persists first, so listeners that read the helper in onNotiAdded see the new entry.
        getAppHelper().addAppNoti(appId, notiContent);

        List<AppNotiListener> listeners =
                MyApplication
                        .getInstance().getListeners("LISTENER_APP_NOTI");
        Log.w(AppConstants.LOG_TAG, "listeners --- " + listeners + ", listeners.size() --- " + (listeners == null ? 0 : listeners.size()));
        if (listeners != null && listeners.size() > 0) {
            List<AppNotiListener> l2 = new ArrayList<AppNotiListener>();
            l2.addAll(listeners);
            for (int i = 0; i < l2.size(); i++) {
                try {
                    l2.get(i).onNotiAdded(appId, notiContent);
                } catch (Exception e) {
                }
            }
        }
    }

    public String getAppLoadUrl(String appId) {
        // Returns "" rather than null when the app is unknown. A stored null load URL is returned
        // as null.
        String r = "";
        PersonAppData app = getAppHelper().findApp(appId);
        if (app != null) {
            r = app.app_load_url;
        }
        return r;
    }

    public void removeAppNoti(String appId) {
        // Deletes the stored notification, tells each listener with the same
        // copy-and-ignore-errors loop, then refreshes NotiCenter. The open paths call this after
        // launching.
        getAppHelper().delAppNoti(appId);

        // 通知 UI 更新
        List<AppNotiListener> listeners =
                MyApplication
                        .getInstance().getListeners("LISTENER_APP_NOTI");
        if (listeners != null && listeners.size() > 0) {
            List<AppNotiListener> l2 = new ArrayList<AppNotiListener>();
            l2.addAll(listeners);
            for (int i = 0; i < l2.size(); i++) {
                try {
                    l2.get(i).onNotiRemoved(appId);
                } catch (Exception e) {
                }
            }
        }
        NotiCenter.getInstance().refresh();
    }

    public HashMap<String, PersonAppNotiData> getAppNotis() {
        return getAppHelper().getAppNoti();
    }

    private void checkAndOpen(PersonAppData app, MemberData p, boolean isFinished) {
        final PersonAppData data = app;
        final boolean finished = isFinished;
        final MemberData member = p;
        // A null result means the app is neither downloaded nor installed. The user is offered the
        // detail page to get it, and cancelling finishes the calling Activity only when finished
        // is set.
        final PackageInfo packageInfo = findPackageInfo(data);
        if (packageInfo == null) {
            showConfirmDialog(data, R.string.download_message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (finished) {
                        ((Activity) context).finish();
                    }
                }
            }, finished);
        } else {
            // hasUpdate compares against a fresh installed package list. The cancel button of the
            // upgrade dialog still launches the current version.
            if (hasUpdate(data, getInstalledPackages2())) {
                showConfirmDialog(data, R.string.upgrade_message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchApp(data, packageInfo, member);
                        if (finished) {
                            ((Activity) context).finish();
                        }
                    }
                }, finished);
                // Recorded as soon as the upgrade prompt is shown, whichever button the user
                // picks.
                AppUpdateRecorder.getInstance(context.getApplicationContext()).record(data, System.currentTimeMillis());
            } else {
                launchApp(data, packageInfo, member);
            }
        }
    }

    /**
     * 判断是不是本地包
     *
     * @param app
     * @return
     */
    public boolean isLocalPackage(PersonAppData app) {
        if (TextUtils.isEmpty(app.app_install_url)) {
            return false;
        }

        int idx = app.app_install_url.indexOf("://");
        if (idx == -1) {
            return false;
        }

        if (app.app_install_url.endsWith("://")) {
            return false;
        }

        if (app.app_install_url.endsWith("/")) {
            return false;
        }

        String path = app.app_install_url.substring(idx + 3);
        return path.lastIndexOf("/") != -1;
    }

    public static String getLocalPath(PersonAppData app) {
        if (TextUtils.isEmpty(app.app_install_url)) {
            return "";
        }

        int idx = app.app_install_url.indexOf("://");
        if (idx == -1) {
            return "";
        }

        if (app.app_install_url.endsWith("://")) {
            return "";
        }

        if (app.app_install_url.endsWith("/")) {
            return "";
        }

        String path = app.app_install_url.substring(idx + 3);
        int idx2 = path.lastIndexOf("/");
        if (idx2 == -1) {
            return "";
        }

        String rtn = appDir + path.substring(idx2 + 1);
        return rtn;
    }

    @SuppressWarnings("deprecation")
    private void launchApp(PersonAppData data, PackageInfo packageInfo, MemberData p) {
        // The target is a ComponentName for activities or a Uri for URL schemes. Null means the
        // load URL could not be resolved.
        Object o = resolveLaunchTarget(data, packageInfo, p);
        if (o == null) {
            showToast(R.string.appcenter_loadurl_parse_error);
        } else if (o instanceof ComponentName) {
            ComponentName activityComponentName = (ComponentName) o;
            // Downloaded plugins start through PluginLauncher with a DLIntent naming the plugin
            // package and activity class. Member fields are passed as extras under the same keys
            // as the regular intent.
            if ("plugin".equals(data.app_type) && isLocalPackage(data)) {
                PluginLauncher pluginLauncher = PluginLauncher.getInstance(context);
                DLIntent intent = new DLIntent(packageInfo.packageName, activityComponentName.getClassName());
                intent.putExtra("name", p.name);
                intent.putExtra("enter_code", p.enter_code);
                intent.putExtra("enter_id", p.enterid);
                intent.putExtra("mobile", p.mobile);
                intent.putExtra("key", data.app_transact_key);
                intent.putExtra("persion_info", buildPersonInfoJson(p));
                intent.putExtra("myapp_info", buildCustParamJson(data));
                intent.putExtra("appid", data.app_id);
                pluginLauncher.startPluginActivity(context, intent);
            } else {
                Intent intent = new Intent();
                intent.setComponent(activityComponentName);
                // Member extras are added only when a member is given; key, myapp_info and appid
                // are always present.
                if (p != null) {
                    intent.putExtra("name", p.name);
                    intent.putExtra("enter_code", p.enter_code);
                    intent.putExtra("enter_id", p.enterid);
                    intent.putExtra("mobile", p.mobile);
                    intent.putExtra("persion_info", buildPersonInfoJson(p));
                }
                intent.putExtra("key", data.app_transact_key);
                intent.putExtra("myapp_info", buildCustParamJson(data));
                intent.putExtra("appid", data.app_id);

                // Lets the app record add its own custom JSON extras after the standard ones.
                data.putCustJsonParamInIntentExtra(intent);

                // NEW_TASK lets the start succeed when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    showToast(R.string.moreapp_app_not_open);
                    Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                }
            }
            // The notification is cleared after a component launch, even when startActivity
            // failed.
            removeAppNoti(data.app_id);
        } else if (o instanceof Uri) {
            Uri uri = (Uri) o;
            // URL targets open in whatever app handles ACTION_VIEW, and this branch leaves the
            // notification in place.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                showToast(R.string.moreapp_app_not_open);
                Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
            }
        } else {

            showToast(R.string.appcenter_loadurl_format_not_support);
        }
    }

    private Object resolveLaunchTarget(PersonAppData data, PackageInfo packageInfo, MemberData p) {
        Object o = null;
        String className = null;
        // With an empty load URL, the first activity listed in packageInfo is launched. For native
        // packages that list is filled because getInstalledPackages2 requests GET_ACTIVITIES.
        if (TextUtils.isEmpty(data.app_load_url)) {
            if (packageInfo == null) {
                super.showToast(R.string.parameter_error);
                return null;
            }
            ActivityInfo[] activities = packageInfo.activities;
            if (activities != null && activities.length != 0) {
                className = activities[0].name;
                return new ComponentName(packageInfo.packageName, className);
            } else {
                super.showToast(R.string.parameter_error);
                return null;
            }
        } else {
            String loadurl = data.app_load_url;
            int pos = loadurl.indexOf("//");
            if (pos >= 0) {// 含有 //
                if (loadurl.startsWith("native://") || loadurl.startsWith("plugin://")) {// 含有 native://
                    String appClassName =
                            data.app_load_url
                                    .substring(loadurl.indexOf("//") + 2);
                    if (appClassName.indexOf("/") >= 0) {
                        className = appClassName.substring(appClassName.indexOf("/") + 1);
                    } else {
                        className = PluginActivityRegistry.getActivityName(appClassName);
                        if (TextUtils.isEmpty(className)) {
                            super.showToast(R.string.appcenter_noplugin_activity_error);
                            return null;
                        }
                    }
                } else {
                    // Other schemes, such as http URLs, go through UrlBuilder.buildUrl with the
                    // transact key and the member's enterprise code and id (empty without a
                    // member), and come back as a Uri.
                    String enter_code = p == null ? "" : StringUtil.nullToEmpty(p.enter_code);
                    String enter_id = p == null ? "" : StringUtil.nullToEmpty(p.enterid);
                    String uri =
                            UrlBuilder.buildUrl(loadurl, data.app_transact_key, context,
                                    enter_code,
                                    enter_id);
                    o = Uri.parse(uri);
                    return o;
                }
            } else {// 不含有 //
                // With no "//" at all, the whole trimmed URL is taken as an activity class name.
                className = data.app_load_url.trim();
            }

            if (TextUtils.isEmpty(className)) {
                super.showToast(R.string.parameter_error);
                return null;
            }
            // Without a PackageInfo, the class is resolved inside this app's own package.
            if (packageInfo == null) {
                return new ComponentName(context.getPackageName(), className);
            } else {
                return new ComponentName(packageInfo.packageName, className);
            }
        }
    }

    private String buildPersonInfoJson(MemberData p) {
        // Serialized into the "persion_info" extra. username comes from the logged-in account, not
        // from the member.
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", p.name);
            obj.put("enter_code", p.enter_code);
            obj.put("mobile", p.mobile);
            obj.put("enter_id", p.enterid);
            obj.put("empid", p.empid);
            obj.put("username", AccountData.getInstance().getUsername());
        } catch (JSONException e) {
            Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
        }

        return obj.toString();
    }

    private void showConfirmDialog(final PersonAppData data, int msgId,
                                   final DialogInterface.OnClickListener listener, final boolean finished) {
        // The positive button sets install_status "1" in memory only and opens
        // MoreAppDetailActivity with the record serialized under "data"; when finished is set it
        // also finishes the calling Activity. The negative button runs the caller's listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(data.app_name);
        builder.setMessage(msgId);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    data.install_status = "1"; // 修改本地状态.
                    Intent mIntent = new Intent(context, MoreAppDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", data);
                    mIntent.putExtras(bundle);
                    context.startActivity(mIntent);
                    if (finished) {
                        ((Activity) context).finish();
                    }
                } catch (Exception e) {
                    showToast(R.string.moreapp_app_not_open);
                    Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, listener);
        builder.show();
    }

    public void clearAppFiles(PersonAppData data) {
        // Deletes only the downloaded archive. The unpacked folder stays, unlike in uninstallApp.
        String downloadedFileLocalPath = getLocalPath(data);
        FileUtil.deleteFile(downloadedFileLocalPath);
    }

    /**
     * 是否有更新
     *
     * @param installedPackages
     * @return
     */
    public boolean hasUpdate(PersonAppData app, List<PackageInfo> installedPackages) {
        // Apps that are not installed ("0") and remote web or plugin apps never report an update.
        // Otherwise the stored or installed version is compared with app_version through
        // VersionUtil.needsUpdate, and a missing package gives false.
        if ("0".equals(app.install_status)
                || ("web".equals(app.app_type) && !isLocalPackage(app))
                || ("plugin".equals(app.app_type) && !isLocalPackage(app))) {
            return false;
        }

        PackageInfo p = findInstalledPackage(app, installedPackages);
        if (p != null) {

            return VersionUtil.needsUpdate(p.versionName, app.app_version);
        } else {
            return false;
        }
    }

    /**
     * 已下载的 APP 版本是否低于服务器上的版本.
     *
     * @param app
     * @return
     */
    public boolean isInstalledVersionMatch(PersonAppData app, PackageInfo p) {
        // Same guard and comparison as hasUpdate, but on a PackageInfo the caller already has,
        // which avoids a second lookup and unpack.
        if ("0".equals(app.install_status) || ("web".equals(app.app_type) && !isLocalPackage(app))
                || ("plugin".equals(app.app_type) && !isLocalPackage(app))) {
            return false;
        }

        if (p != null) {
            return VersionUtil.needsUpdate(p.versionName, app.app_version);
        } else {
            return false;
        }
    }

    private String getFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public static String stripExtension(String s) {
        // Cuts at the last dot: "app.zip" gives "app" and "a.b.zip" gives "a.b". A name without a
        // dot comes back unchanged, and null or "" is returned as it is.
        if (s != null && s.length() > 0) {
            int pos = s.lastIndexOf('.');
            if (pos > -1 && pos < s.length()) {
                return s.substring(0, pos);
            }
        }
        return s;
    }

    public String getMimeType(File f) {
        String fileName = f.getName();
        // Lowercased text after the last dot, so "App.APK" gives "apk"; a name without a dot is
        // used whole. MimeTypeMap returns null for an unknown extension.
        String ext = fileName.substring( fileName.lastIndexOf(".")+1,fileName.length()).toLowerCase();
        String type =
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type;
    }

    /**
     * 通过appid打开web程序
     * @param webView
     * @param appId
     * @param openUrl
     */
    public void openWebAppById(final WebViewUI webView, final String appId, final String openUrl) {
        if (TextUtils.isEmpty(appId)) {
            showToast(R.string.appid_is_null);
            return;
        }
        final PersonAppData data = findApp2(appId);
        if (data == null) {
            showToast(R.string.app_not_exists);
            return;
        }
        // The override replaces app_load_url on the record returned by findApp2, so the page
        // opened is openUrl.
        if(!TextUtils.isEmpty(openUrl)){
            data.app_load_url = openUrl;
        }


        // A MemberData is assembled from preferences and the bound phone number. Name and
        // enterprise id stay empty when the member is not in the local table.
        String enterCode=StringUtil.nullToEmpty(MyApplication.getInstance().preferences.getCompanyId());
        String empid=StringUtil.nullToEmpty(MyApplication.getInstance().preferences.getAccountId());

        MemberHelper memberHelper =
                new MemberHelper(AccountData.getInstance().getUsername());
        final MemberData personMember =
                memberHelper.findMem(enterCode,
                        AccountData.getInstance().getBindphonenumber());
        String name = "";
        String enterId = "";
        if(personMember != null) {
            name = personMember.name;
            enterId = personMember.enterid;
        }
        //取个人信息
        final MemberData p = new MemberData();
        p.name = name;
        p.mobile = AccountData.getInstance().getBindphonenumber();
        p.enter_code = enterCode;
        p.empid = empid;
        p.enterid = enterId;
        // After the download completes the whole method runs again, and that pass finds the
        // unpacked package and opens it in webView.
        downloadThenOpenWeb(data, p, new DownloadListener() {

            @Override
            public void onStart(final int maxSize) {
                data.maxSize = maxSize;
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog(R.string.waiting, true);
                    }
                });
            }

            @Override
            public void onProgress(final int downloadedSize, int mode) {
                // Same mode handling as the other listeners: 2 means failure, 0 adds a chunk and 1
                // sets the total.
                if (mode == 2) {
                    data.isDownloading.set(false);
                    ((Activity)context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showToast(R.string.download_failed);
                            hideProgressDialog();
                        }
                    });
                    return;
                } else if (mode == 0) {
                    data.downloadedSize += downloadedSize;
                } else if (mode == 1) {
                    data.downloadedSize = downloadedSize;
                }
                if (data.downloadedSize >= data.maxSize) {
                    data.isDownloading.compareAndSet(true, false);
                    getFileCache().remove(data.app_install_url);
                }

                // 通知界面更新
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data.downloadedSize >= data.maxSize) {
                            hideProgressDialog();
                            openWebAppById(webView, appId, openUrl);
                        }
                    }
                });
            }

        }, webView);
    }

    public void openAppById(String appId){
        // A stored app opens as a weex activity by id with an empty URL. An unknown id is fetched
        // from the server first.
        final PersonAppData data = findApp2(appId);
        if (data != null) {
            WeexSDK.getInstance().openWeexActivity("",data.app_id);
        } else {
            ApiServiceTask task = new ApiServiceTask(context,
                    new RequestTask.ResultCallback() {
                        @Override
                        public void finish(ApiResult result) {
                            // Status "0" means success here. Only the first returned app is stored
                            // under the current account id with the current time and then opened,
                            // because the loop breaks after it. An empty result does nothing.
                            if("0".equals(result.getStatus())){
                                ArrayList<PersonAppData> querys = (ArrayList<PersonAppData>) result.getData();
                                String updTime = DateUtil.getNowString("-", ":");
                                String empId = MyApplication.getInstance().preferences.getAccountId();
                                if(querys.size()==0){
                                    return ;
                                }
                                for (PersonAppData query : querys) {
                                    query.upd_time = updTime;
                                    getAppHelper().addApp(query.enter_code, empId, query);

                                    WeexSDK.getInstance().openWeexActivity("",query.app_id);

                                    break;
                                }
                            }
                        }
                    });
            task.fetchDetail(appId);
        }
    }
}
