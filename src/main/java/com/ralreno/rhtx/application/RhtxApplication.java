/*
 * Sets the application's global feature flags and third-party settings, then copies a bundled zip
 * from raw resources into the app center directory. onCreate assigns one group of AppConstants
 * fields before super.onCreate, so the base class sees them during its own start-up. It then
 * stores the instance and runs initConfigs. initConfigs assigns some fields a second time and the
 * later value wins, so h5ShowChannelBar ends up true and homeStyleEnabled ends up false.
 */
package com.ralreno.rhtx.application;

import android.widget.ImageView;

import com.ralreno.onbusiness.R;
import com.ralreno.oncon.activity.UserGuideActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.weex.WeexSDK;
import com.umeng.socialize.PlatformConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import net.ossrs.yasea.Constants;

import unnamed.AppConstants;
import unnamed.AppCenterManager;

public class RhtxApplication extends MyApplication {

    /**
     * Assigned in onCreate only after super.onCreate returns, so it is null during the base class
     * start-up.
     */
    private static RhtxApplication instance;

    private static String appZipName = "yx_appid2017101211345846302.zip";

    @Override
    public void onCreate() {
        WeexSDK.debugMode = false;
        Constants.DEBUG_LIVE_LIB = false;
        AppConstants.clientVersion = "2.0";
        AppConstants.versionFlag = "2.0";
        AppConstants.softwareEditEnabled = true;
        AppConstants.addTaskEnabled = true;
        AppConstants.lifeServiceEnabled = true;
        AppConstants.versionName = "4.8.5";
        AppConstants.internalVersionCode = "90";
        AppConstants.releaseTime = " 2019-09-24 11:00";
        AppConstants.showVersion = true;
        AppConstants.h5ShowChannelBar = false;
          AppConstants.showAppCenter = true;
        AppConstants.appCenterMode = 1;
        AppConstants.optionalFeatureEnabled = false;
        AppConstants.appBarScaleType = ImageView.ScaleType.FIT_XY;
        AppConstants.meetingNotesEnabled = true;
        super.onCreate();
        instance = this;
        initConfigs();
    }

    private void initConfigs() {
        AppConstants.loginCheckEnabled = true;
        AppConstants.homeStyleEnabled = true;
        AppConstants.messagingEnabled = true;
        AppConstants.newsEnabled = true;
        AppConstants.articleSearchEnabled = true;
        AppConstants.voicePlaybackEnabled = true;
        AppConstants.voteEnabled = true;

        AppConstants.h5ShowChannelBar = true;

        AppConstants.thirdPartyLoginType = "ys";
        AppConstants.weixinAppSecret = "";
        AppConstants.utilityName = "onbusi_ys";
        AppConstants.weixinAppId = "YOUR_WEIXIN_APP_ID";

        AppConstants.partnerLoginEnabled = false;
        AppConstants.mineModuleEnabled = false;
        AppConstants.homeStyleEnabled = false;

        UserGuideActivity.guideImageIds = new int[]{R.drawable.user_guide_1, R.drawable.user_guide_2, R.drawable.user_guide_3, R.drawable.user_guide_4};

        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");

        // Copy failures are caught here so they do not escape onCreate.
        try {
            copyRawResource(AppCenterManager.appDir, appZipName);
        } catch (Throwable e) {
            // Deletes whatever was written. copyRawResource skips existing files, so a partial
            // file left behind would block every later copy attempt.
            new File(AppCenterManager.appDir, appZipName).delete();
            e.printStackTrace();
        }
    }

    /**
     * Copies one fixed raw resource to path/filename. The filename only names the target and does
     * not choose which resource is copied. If the target already exists, nothing is read. The
     * resource is collected in memory through 8196-byte reads and written in a single call.
     */
    public void copyRawResource(String path, String filename) throws Throwable {


        File file = new File(path, filename);
        if (!file.exists()) {
            // The return value is ignored, so a directory that cannot be created shows up as an
            // exception from FileOutputStream.
            file.getParentFile().mkdirs();

            InputStream rawResource = MyApplication.getInstance().getResources().openRawResource(R.raw.yx_appid2017101211345846302);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                byte[] cacheCache = new byte[8196];
                int readCounts;
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                while ((readCounts = rawResource.read(cacheCache)) != -1) {
                    outputStream.write(cacheCache, 0, readCounts);

                }
                fileOutputStream.write(outputStream.toByteArray());
                outputStream.close();
                fileOutputStream.flush();
            } finally {
                rawResource.close();
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }

        }
    }
}
