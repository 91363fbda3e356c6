package com.taobao.weex.appfram.navigator;

/**
 * Stand-in for the Weex SDK's IActivityNavBarSetter: the app's handler of a page's navigator calls (push and pop a
 * page, the nav bar's title and items), each given the page's JSON and answering whether it handled the call.
 */
public interface IActivityNavBarSetter {

    boolean push(String param);

    boolean pop(String param);

    boolean setNavBarRightItem(String param);

    boolean clearNavBarRightItem(String param);

    boolean setNavBarLeftItem(String param);

    boolean clearNavBarLeftItem(String param);

    boolean setNavBarMoreItem(String param);

    boolean clearNavBarMoreItem(String param);

    boolean setNavBarTitle(String param);
}
