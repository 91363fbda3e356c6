/*
 * Opens the unpacked entry page when the app's local path ends in ".zip" and loadWebPackage
 * returns non-null; otherwise app_load_url is loaded as it is.
 */
package com.ralreno.oncon.activity.appcenter;

import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.data.PersonAppData;

import java.io.File;

import unnamed.AppCenterManager;

/**
 * 已下载的网页应用（extra "app"）的界面：打开解压目录中的入口页，未解压时打开应用的地址
 */
public class WebAppActivity extends WebViewActivity {

    @Override
    protected String getUrl() {
        PersonAppData app = (PersonAppData) getIntent().getSerializableExtra("app");
        String zip = AppCenterManager.getLocalPath(app);
        if (zip.endsWith(".zip") && AppCenterManager.loadWebPackage(app) != null) {
            return "file://" + zip.substring(0, zip.length() - 4) + File.separator + app.app_load_url;
        }
        return app.app_load_url;
    }
}
