/*
 * Puts a custom bar into the ActionBar of the activity on top of the app's activity stack, and
 * lets Weex pages set its title and its left, right and more items. Each item setter calls setItem
 * with the item's index into ITEMS and EVENTS (0 left, 1 right, 2 more); a null param hides that
 * item. bar() installs the bar on first use and wires each item's click to fire the matching
 * global event on the Weex page; later calls find the bar by its id. push and pop do nothing and
 * return false.
 */
package com.ralreno.oncon.weex;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;

import unnamed.JsonMap;
import unnamed.JsonParams;

/**
 * 页面导航栏的设置：前台 Weex 页面界面的 ActionBar 里显示页面的标题和左、右、更多按钮（文字或图标），按钮点击时页面收到
 * 全局事件 clickleftitem、clickrightitem、clickmoreitem；页面的打开与返回不在这里处理（返回 false），由导航模块自己处理
 */
public class WeexNavBarSetter implements IActivityNavBarSetter {

    /** 导航栏的左、右、更多按钮，及点击时发给页面的事件 */
    private static final int[] ITEMS = {R.id.weex_nav_left, R.id.weex_nav_right, R.id.weex_nav_more};
    /**
     * Indexed like ITEMS: tapping ITEMS[i] fires EVENTS[i].
     */
    private static final String[] EVENTS = {"clickleftitem", "clickrightitem", "clickmoreitem"};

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
        return setItem(1, param);
    }

    @Override
    public boolean clearNavBarRightItem(String param) {
        return setItem(1, null);
    }

    @Override
    public boolean setNavBarLeftItem(String param) {
        return setItem(0, param);
    }

    @Override
    public boolean clearNavBarLeftItem(String param) {
        return setItem(0, null);
    }

    @Override
    public boolean setNavBarMoreItem(String param) {
        return setItem(2, param);
    }

    @Override
    public boolean clearNavBarMoreItem(String param) {
        return setItem(2, null);
    }

    /** param: {title} */
    @Override
    public boolean setNavBarTitle(String param) {
        // With no activity on the stack there is nothing to update, so the call reports false.
        Activity activity = MyApplication.getInstance().activityStackManager.getTopActivity();
        if (activity == null) {
            return false;
        }
        String title;
        try {
            // A param that JsonParams cannot parse throws a RuntimeException, which is reported as
            // false.
            title = JsonParams.parse(param).getString("title");
        } catch (RuntimeException e) {
            return false;
        }
        // A WeexFragment page sets its title through initTitle; any other activity uses setTitle,
        // and bar() copies the activity's title into the bar.
        if (activity instanceof WeexFragmentActivity && ((WeexFragmentActivity) activity).fragment instanceof WeexFragment) {
            ((WeexFragment) ((WeexFragmentActivity) activity).fragment).initTitle(null, title);
        } else {
            activity.setTitle(title);
        }
        // Called after the title is set so the bar, installed now if it was missing, shows the new
        // title. Its result is ignored, so true is returned even when the activity has no
        // ActionBar.
        bar(activity);
        return true;
    }

    /** 显示（param: {title, icon}）或去掉（param 为 null）前台页面导航栏的一个按钮 */
    private static boolean setItem(int which, String param) {
        Activity activity = MyApplication.getInstance().activityStackManager.getTopActivity();
        // An activity without a usable ActionBar has no bar, so the call reports false.
        View bar = activity == null ? null : bar(activity);
        if (bar == null) {
            return false;
        }
        // Each item is a ViewGroup whose child 0 is the icon ImageView and child 1 the title
        // TextView.
        ViewGroup item = (ViewGroup) bar.findViewById(ITEMS[which]);
        // Clearing only hides the item; its icon and text stay set.
        if (param == null) {
            item.setVisibility(View.GONE);
            return true;
        }
        JsonMap json;
        try {
            json = JsonParams.parse(param);
        } catch (RuntimeException e) {
            return false;
        }
        String icon = json.getString("icon");
        // The icon view is hidden when icon is empty. setImage is still called, so
        // {"title":"Done"} shows the text alone.
        item.getChildAt(0).setVisibility(TextUtils.isEmpty(icon) ? View.GONE : View.VISIBLE);
        new ImageAdapter().setImage(icon, (ImageView) item.getChildAt(0), null, null);
        ((TextView) item.getChildAt(1)).setText(json.getString("title"));
        item.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * 页面的导航栏：第一次用到时放进界面的 ActionBar（显示、隐藏都随它），按钮点击时把事件发给页面；标题随界面的标题。
     * 界面没有 ActionBar 时为 null
     */
    private static View bar(final Activity activity) {
        // Found by id means the bar is already installed in this activity, so inflating and wiring
        // the clicks are skipped. On every call the title view is refreshed from the activity's
        // title.
        View bar = activity.findViewById(R.id.weex_nav_bar);
        if (bar == null) {
            bar = LayoutInflater.from(activity).inflate(R.layout.weex_nav_bar, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // AppCompat activities use the support ActionBar and plain activities the framework
            // one. An AppCompat activity without a support bar gets null and never falls back to
            // getActionBar.
            if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
                android.support.v7.app.ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                // Setting DISPLAY_SHOW_CUSTOM alone clears the other display options, such as the
                // default title, so only the custom bar shows.
                actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(bar, new android.support.v7.app.ActionBar.LayoutParams(params));
            } else if (!(activity instanceof AppCompatActivity) && activity.getActionBar() != null) {
                activity.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                activity.getActionBar().setCustomView(bar, new ActionBar.LayoutParams(params));
            } else {
                return null;
            }
            for (int i = 0; i < ITEMS.length; i++) {
                // Copied into a final local so that each click listener keeps its own event name.
                final String event = EVENTS[i];
                bar.findViewById(ITEMS[i]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A WeexViewActivity fires through its weexViewFragment. Any other
                        // activity that is not a WeexFragmentActivity showing a WeexFragment
                        // ignores the click.
                        if (activity instanceof WeexViewActivity) {
                            ((WeexViewActivity) activity).weexViewFragment.fireGlobalEvent(event);
                        } else if (activity instanceof WeexFragmentActivity
                                && ((WeexFragmentActivity) activity).fragment instanceof WeexFragment) {
                            ((WeexFragment) ((WeexFragmentActivity) activity).fragment).fireGlobalEvent(event);
                        }
                    }
                });
            }
        }
        ((TextView) bar.findViewById(R.id.weex_nav_title)).setText(activity.getTitle());
        return bar;
    }
}
