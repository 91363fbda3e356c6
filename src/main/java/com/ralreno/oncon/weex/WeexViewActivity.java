/*
 * Hosts a Weex page in a full-window activity. onCreate resolves a page address from the launching
 * intent, hands it to a WeexViewFragment placed in the container, and switches between that
 * container and a network error panel as connectivity changes. Network changes arrive through the
 * static NetworkChangeReceiver.listeners list, which this activity joins in onCreate and leaves in
 * onDestroy; every reload path shows the container first and then asks the fragment to load again.
 * Results from pickers started for the page come back through onActivityResult, are packed into
 * JsonMap objects and handed to static listeners that page code registers beforehand.
 */
package com.ralreno.oncon.weex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.sip.util.NetworkChangeReceiver;
import com.ralreno.oncon.application.MyApplication;
import com.umeng.socialize.UMShareAPI;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import unnamed.StatusBarHelper;
import unnamed.AppConstants;
import unnamed.AppConfig2;
import unnamed.DataCleaner;
import unnamed.AlbumSelectionHolder;
import unnamed.AlbumImageItem;
import unnamed.LocaleHelper;
import unnamed.LocationResultListener;
import unnamed.NetworkUtil;
import unnamed.WeexInstance;
import unnamed.StringUtil;
import unnamed.JsonArray;
import unnamed.JsonMap;

public class WeexViewActivity extends AppCompatActivity implements NetworkChangeReceiver.NetChangeListener {
    /**
     * Page address passed to the fragment; if the intent carries none it stays empty, and onCreate
     * then ends the activity.
     */
    public String path = "";
    HashMap<String, Object> options = new HashMap<>();
    private WeexInstance mWXSDKInstance;
    private FrameLayout mContainer;
    private RelativeLayout mNetworkEmptyLayout;
    private RelativeLayout mNetworkErrorLayout;
    WeexViewFragment weexViewFragment;
    // 拍照回调
    private static OnPhotoResultListener onPhotoResultListener;
    public interface OnPhotoResultListener {
        void photoResult(JsonMap success);
    }
    public static void setOnPhotoResultListener(OnPhotoResultListener listener) {
        onPhotoResultListener = listener;
    }
    // 位置选择回调
    private static LocationResultListener locationWeexResultListener;
    public static void setLocationWeexResultListener(LocationResultListener listener) {
        locationWeexResultListener = listener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().activityStackManager.add(this);
        setContentView(R.layout.activity_weex_view);
        // The address comes from the first source present: the "path" extra, then the "url" extra,
        // then the intent's data URI.
        if (getIntent().hasExtra("path")) {
            path = getIntent().getStringExtra("path");
        } else if (getIntent().hasExtra("url")) {
            path = getIntent().getStringExtra("url");
        } else if (getIntent().getData() != null) {
            path = getIntent().getData().toString();
        }
        Log.e("TAG", "WeexViewActivity===weex的传入的路径：" + path);
        // Nothing can be rendered without an address, so the user is told and the activity
        // finishes before the fragment, the click handlers or the network listener are set up.
        if (StringUtil.isEmpty(path)) {
            Toast.makeText(WeexViewActivity.this, "网址解析失败，请稍后重试", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The fragment starts its first render in its own onCreate, so the page begins loading as
        // soon as this transaction runs.
        weexViewFragment = WeexViewFragment.newInstance(path);
        getSupportFragmentManager().beginTransaction().add(R.id.weex_View_Container, weexViewFragment).commit();

        mContainer = (FrameLayout) findViewById(R.id.weex_View_Container);
        mNetworkEmptyLayout = (RelativeLayout) findViewById(R.id.network_Empty_Layout);
        mNetworkErrorLayout = (RelativeLayout) findViewById(R.id.network_Error_Layout);
        TextView openNetworkSetting = (TextView) findViewById(R.id.open_Network_Setting);
        TextView refreshWeexPage = (TextView) findViewById(R.id.refresh_Weex_Page);
        openNetworkSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        refreshWeexPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads only when the connection check passes; otherwise the error panel
                // stays up.
                if (isNetWorkConnected()) {
                    reLoadMainLayout();
                    weexViewFragment.load();
                } else {
                    setNetworkErrorLayout();
                }
            }
        });
        // Registered only after the three layouts are bound, so onNetChange can change their
        // visibility; the matching removal is in onDestroy.
        NetworkChangeReceiver.listeners.add(this);
        // When there is no connection at launch, the error panel hides the container even though
        // the fragment is already added and loading.
        if (isNetWorkConnected()) {
            com.ralreno.core.util.Log.debug("TAG", "调用了这个22222");
        } else {
            setNetworkErrorLayout();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().activityStackManager.remove(this);
        DataCleaner.clear();
        NetworkChangeReceiver.listeners.remove(this);
    }
    @Override
    public void setContentView(int layoutResID) {
        // Window features must be requested before content is set, so the no-title request and the
        // status bar setup run ahead of super.setContentView.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setStatusBar();
        super.setContentView(layoutResID);
    }
    protected void setStatusBar() {
        // In full-screen mode the window draws under the status bar. Otherwise the bar is tinted
        // with status_color in the configured style, using the same call on every API level.
        if (AppConstants.fullScreenStatusBar) {
            fullScreen(this);
            setRootView(this);
        } else if (Build.VERSION.SDK_INT >= 23) {
            StatusBarHelper.setStatusBarColor(this,
                    getResources().getColor(R.color.status_color), AppConstants.statusBarStyle);

        } else {
            StatusBarHelper.setStatusBarColor(this,
                    getResources().getColor(R.color.status_color), AppConstants.statusBarStyle);
        }
    }
    private void fullScreen(Activity activity) {
        // API 21 and up lays the content out behind a transparent status bar, API 19 and 20 use
        // the translucent-status flag instead, and older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= 21) {
                View decorView = activity.getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(option);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }
    /**
     * Marks each direct ViewGroup child of the content frame to fit system windows, so it is
     * padded clear of the status bar that full-screen mode draws under; below API 19 nothing
     * changes.
     */
    private static void setRootView(Activity activity) {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View childView = parent.getChildAt(i);
            if (childView instanceof ViewGroup) {
                childView.setFitsSystemWindows(true);
                ((ViewGroup) childView).setClipToPadding(true);
            }
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // From API 24 on, a locale is applied to the base context. Modifiable mode uses either the
        // system language or the saved one, and English-only mode splits "en_US" into its language
        // and country parts. Older versions attach the context unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (AppConfig2.languageMode == AppConfig2.LanguageMode.LANGUAGE_MODIFIABLE) {
                if (LocaleHelper.isFollowSystemLanguage(newBase)) {
                    String[] language = LocaleHelper.splitLocale(LocaleHelper.getSystemLanguage(newBase));
                    super.attachBaseContext(LocaleHelper.applyLanguage(newBase, language[0], language[1]));
                } else {
                    super.attachBaseContext(LocaleHelper.applySavedLanguage(newBase));
                }
            } else if (AppConfig2.languageMode == AppConfig2.LanguageMode.ENGLISH_ONLY) {
                String[] language = LocaleHelper.splitLocale("en_US");
                super.attachBaseContext(LocaleHelper.applyLanguage(newBase, language[0], language[1]));
            }
        } else {
            super.attachBaseContext(newBase);
        }
    }
    @Override
    public void onNetChange(int netWorkState) {
        // Changes are ignored unless all three views are bound. States 0 and 1 trigger a reload,
        // matching the values that isNetConnect counts as connected; any other state shows the
        // error panel.
        if (mNetworkEmptyLayout != null && mNetworkErrorLayout != null && mContainer != null) {
            if (netWorkState == 0 || netWorkState == 1) {
                reLoadMainLayout();
                weexViewFragment.load();
            } else {
                setNetworkErrorLayout();
            }
        }
    }
    /**
     * Passes the connection type from NetworkUtil through isNetConnect, where 0 and 1 mean
     * connected and -1 or any other value means not.
     */
    protected boolean isNetWorkConnected() {
        return isNetConnect(NetworkUtil.getConnectionType(this));
    }
    /**
     * Shows only the page container; setNetworkErrorLayout below is its inverse, and the empty
     * panel stays hidden in both.
     */
    private void reLoadMainLayout() {
        mNetworkEmptyLayout.setVisibility(View.GONE);
        mNetworkErrorLayout.setVisibility(View.GONE);
        mContainer.setVisibility(View.VISIBLE);
    }
    private void setNetworkErrorLayout() {
        mContainer.setVisibility(View.GONE);
        mNetworkEmptyLayout.setVisibility(View.GONE);
        mNetworkErrorLayout.setVisibility(View.VISIBLE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share library is given every result first, so its callbacks run whatever the request
        // code is.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Request code 10088 is handled as an image selection, whose items are read from
        // AlbumSelectionHolder rather than from the intent.
        if (resultCode == RESULT_OK && requestCode == 10088) {
            List<AlbumImageItem> itemList = AlbumSelectionHolder.getSelectedItems();
            JsonMap jsMap = new JsonMap();
            JsonArray array = new JsonArray();
            if (itemList != null && itemList.size() > 0) {
                // Status starts at "1" and drops to "0" if any image fails to encode. The failed
                // entry is still added with a null image, so the array keeps one entry per
                // selected item.
                jsMap.put("status", "1");
                for (int i = 0; i < itemList.size(); i++) {
                    JsonMap imageMap = new JsonMap();
                    String imagePath = itemList.get(i).imagePath;
                    String image = imageToBase64(imagePath);
                    if (image == null) {
                        jsMap.put("status", "0");
                    }
                    imageMap.put("image", image);
                    // The type is the text after the last dot, so "/sdcard/a.jpg" gives "jpg";
                    // with no dot, lastIndexOf returns -1, the start index becomes 0 and the whole
                    // path is used.
                    imageMap.put("imageType", imagePath.substring(imagePath.lastIndexOf('.') + 1));
                    array.add(imageMap);
                }
            } else {
                // An empty or missing selection reports status "0" with an empty images array.
                jsMap.put("status", "0");
            }
            jsMap.put("images", array);
            onPhotoResultListener.photoResult(jsMap);
        } else if (resultCode == RESULT_OK && requestCode == 10091) {
            String longitude = data.getStringExtra("longitude");
            // Missing coordinates become empty strings, while locAddrStr is passed on as is and
            // may be null.
            longitude = longitude == null ? "" : longitude;
            String latitude = data.getStringExtra("latitude");
            latitude = latitude == null ? "" : latitude;
            String locAddrStr = data.getStringExtra("locAddrStr");
            JsonMap map = new JsonMap();
            map.put("longitude", longitude);
            map.put("latitude", latitude);
            map.put("locAddrStr", locAddrStr);
            locationWeexResultListener.onLocationResult(map);
        }
    }
    /**
     * 图片文件转Base64字符串
     *
     * @param path 图片路径
     */
    private String imageToBase64(String path) {
        // Returns null for an empty path or on any read failure, which the caller reports as
        // status "0".
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream is = null;
        byte[] data = null;
        String result = null;
        try {
            is = new FileInputStream(path);
            //创建一个字符流大小的数组
            data = new byte[is.available()];
            //读入数组
            is.read(data);
            //不换行的Base64编码
            result = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not reading succeeded; a failed close is only logged
            // and leaves the result unchanged.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    @Override
    public void onBackPressed() {
        // When system back is disallowed, the press goes to the page as a "goBack" global event
        // and the activity does not finish here.
        if (AppConstants.allowSystemBack) {
            super.onBackPressed();
        } else {
            weexViewFragment.goBack();
        }
    }
    private boolean isNetConnect(int connectionType) {
        if (connectionType == 1) {
            return true;
        } else if (connectionType == 0) {
            return true;
        } else if (connectionType == -1) {
            return false;
        }
        return false;
    }
}
