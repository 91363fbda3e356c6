package com.ralreno.oncon.weex;

import android.app.Activity;

import com.ralreno.oncon.application.MyApplication;
import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;

import unnamed.JsonParams;

/**
 * 页面导航栏的设置：标题显示在前台 Weex 页面的标题栏（WeexFragment 的标题，否则是页面的标题）；页面的打开、
 * 返回与导航栏按钮不在这里处理（返回 false），由导航模块自己处理或回答失败
 */
public class WeexNavBarSetter implements IActivityNavBarSetter {

    @Override
    public boolean push(String param) {
        return false;
    }

    @Override
    public boolean pop(String param) {
        return false;
    }

    @Override
    public boolean setNavBarRightItem(String param) {
        return false;
    }

    @Override
    public boolean clearNavBarRightItem(String param) {
        return false;
    }

    @Override
    public boolean setNavBarLeftItem(String param) {
        return false;
    }

    @Override
    public boolean clearNavBarLeftItem(String param) {
        return false;
    }

    @Override
    public boolean setNavBarMoreItem(String param) {
        return false;
    }

    @Override
    public boolean clearNavBarMoreItem(String param) {
        return false;
    }

    /** param: {title} */
    @Override
    public boolean setNavBarTitle(String param) {
        Activity activity = MyApplication.getInstance().activityStackManager.getTopActivity();
        if (activity == null) {
            return false;
        }
        String title;
        try {
            title = JsonParams.parse(param).getString("title");
        } catch (RuntimeException e) {
            return false;
        }
        if (activity instanceof WeexFragmentActivity && ((WeexFragmentActivity) activity).fragment instanceof WeexFragment) {
            ((WeexFragment) ((WeexFragmentActivity) activity).fragment).initTitle(null, title);
        } else {
            activity.setTitle(title);
        }
        return true;
    }
}
