/*
 * Hosts one Weex page in a fragment and switches between the rendered page, a network-error panel
 * and an empty-data panel. Setup is lazy: onCreateView and setUserVisibleHint both call lazyLoad,
 * which runs init once the view exists and the fragment is visible. init creates the WeexInstance
 * and then setValue reads the fragment arguments and either builds a URL and renders it or hands
 * an app id to AppCenterManager. Rendering here goes through renderByUrl with the same pageName
 * and options. As the instance's render listener, the fragment swaps in the created view, counts
 * render exceptions for retries and reacts to network changes.
 */
package com.ralreno.oncon.weex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.MemberHelper;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppCenterManager;
import unnamed.ApiServiceTask;
import unnamed.ApiResult;
import unnamed.AppConstants;
import unnamed.DateUtil;
import unnamed.RequestTask;
import unnamed.SkinLoader;
import unnamed.StringUtil;
import unnamed.UrlBuilder;
import unnamed.SkinButtonType;
import unnamed.SkinParserBean;
import unnamed.SkinParserButtonBean;
import unnamed.ParserType;
import unnamed.WeexPageListener;
import unnamed.WeexInstance;

public class WeexFragment extends WeexBaseFragment implements WeexPageListener {

    /**
     * Bundle URL to render. setValue sets it from the skin button or the arguments, load(String)
     * can replace it, and every re-render reads it.
     */
    public String url = "";
    /**
     * True while the fragment counts as shown. It follows the user-visible hint, or onCreateView
     * forces it true when the arguments say the fragment is not in a ViewPager.
     */
    protected boolean isVisible;
    /**
     * Guards lazyLoad so that init, and with it the WeexInstance and setValue, runs at most once
     * per fragment instance.
     */
    private boolean mHasLoadedOnce = false;
    private WeexInstance mWXSDKInstance;
    private FrameLayout mContainer;
    private RelativeLayout mNetworkEmptyLayout;
    private RelativeLayout mNetworkErrorLayout;
    private AppCenterManager appController;
    private Activity activity;
    private String pageName;
    private View rootView;
    /**
     * Render options, rebuilt by load() with the current url as bundleUrl and reused by each later
     * re-render.
     */
    private HashMap<String, Object> options;
    /**
     * Set once the root view is inflated; lazyLoad waits for it because init looks up its views in
     * rootView.
     */
    private boolean isPrepared = false;
    private int recyclerCount=0;//异常重新渲染的次数
    /**
     * App id from the arguments, set in setValue. The fetch callback reads this field, not the
     * local of the same name in the skin-button branch.
     */
    private String appid;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.debug("emm","离线进WeexFragmentt");

        super.onCreate(savedInstanceState);
        activity = getActivity();
        appController = new AppCenterManager(activity);
        // Instance name for every renderByUrl call, tying renders to this fragment object.
        pageName = hashCode() + "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated. A retained rootView is detached
        // from its old parent before it is returned again, because a View can have only one
        // parent.
        if (rootView != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                if (parent != null) {
                    parent.removeView(rootView);
                }
        } else {
            rootView = inflater.inflate(R.layout.weex_fragment, container, false);
            isPrepared = true;
            // Outside a ViewPager no visibility hint arrives, so the fragment marks itself visible
            // here. The default of true keeps ViewPager pages waiting for setUserVisibleHint.
            if(!getArguments().getBoolean("inViewPager", true)){
                isVisible = true;
            }
            // Only the first inflation tries the lazy load here; later visibility changes reach it
            // through onVisible.
            lazyLoad();
        }
        return rootView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected void onInvisible() {
    }

    /**
     * Wires the panels and buttons, then creates the WeexInstance before setValue. That order
     * matters because setValue can reach load() and renderByUrl, which need the instance and the
     * panels.
     */
    private void init() {
        mContainer = (FrameLayout) rootView.findViewById(R.id.weex_Container);
        mNetworkEmptyLayout = (RelativeLayout) rootView.findViewById(R.id.network_Empty_Layout);
        mNetworkErrorLayout = (RelativeLayout) rootView.findViewById(R.id.network_Error_Layout);
        TextView openSettingView = (TextView) rootView.findViewById(R.id.open_Network_Setting);
        TextView refreshView = (TextView) rootView.findViewById(R.id.refresh_Weex_Page);

        openSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system Wi-Fi settings screen from the network-error panel.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the page container again, then re-renders with the url and options from
                // the last load().
                reLoadMainLayout();
                //重新加载weex页面
                mWXSDKInstance.renderByUrl(pageName, url, options, null, WXRenderStrategy.APPEND_ASYNC);
            }
        });

        mWXSDKInstance = new WeexInstance(activity);
        mWXSDKInstance.registerRenderListener(this);
        setValue();
    }

    /**
     * Network gate. When offline, the error panel is shown unless the version type is 4 or 3;
     * those types render anyway. Example: type 3 offline goes straight to setWeexRanderByUrl.
     */
    private void load() {
        options = new HashMap<>();
        options.put("bundleUrl", url);

        if (!isNetWorkConnected()) {
            if (WeexConstants.MYYULE_VER_TYPE != 4 && WeexConstants.MYYULE_VER_TYPE != 3) {
                setNetworkErrorLayout();      //手机没有网络，显示没网界面
            } else {
                setWeexRanderByUrl();
            }

        } else {
            setWeexRanderByUrl();
        }
    }

    @Override
    public void load(String url) {
        this.url = url;
        load();
    }

    @Override
    public void goBack() {
        HashMap<String, Object> parmas = new HashMap<String, Object>();
        mWXSDKInstance.fireGlobalEvent("goBack", parmas);
    }

    /** 发给页面的全局事件（导航栏按钮的点击） */
    public void fireGlobalEvent(String event) {
        mWXSDKInstance.fireGlobalEvent(event, new HashMap<String, Object>());
    }

    protected void lazyLoad() {
        // Continues only when the view is inflated, the fragment is visible and nothing has loaded
        // yet. For example, a ViewPager page shown a second time returns here.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        init();
        // The flag is set after init, so an exception escaping init leaves it false and the next
        // lazyLoad call tries again.
        mHasLoadedOnce = true;

    }

    /**
     * Picks the page source from the arguments. A skin button of type URL has its url expanded by
     * UrlBuilder and loaded. Type APP hands its appid to AppCenterManager. With no skin button,
     * the plain "appid" argument is opened through AppCenterManager, after fetching and storing
     * its details when findApp2 does not know it. Any exception is printed and ends the setup.
     */
    private void setValue() {
        Log.debug("zyule","weexfragment 0");
        try {
            // Skin config is loaded first; initTitle later receives it together with the button
            // title.
            skinParserBean = (SkinParserBean) SkinLoader.load(
                    ParserType.SKIN, MyApplication.getInstance()
            );
            Bundle mbundle = getArguments();
            if (mbundle != null) {
                skinParserButtonBean = (SkinParserButtonBean) mbundle.get("skinparserbuttonbean");
                if (skinParserButtonBean != null) {
                    if (SkinButtonType.URL.equals(skinParserButtonBean.type)) {
                        url = skinParserButtonBean.url;
                        // An empty URL skips building and loading altogether.
                        if (!StringUtil.isEmpty(url)) {
                            String aesCode = MyApplication.getInstance().preferences.getCompanyId();
                            MemberHelper memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
                            // The member record is looked up by the stored company id and the
                            // account's bound phone number.
                            MemberData memberData = memberHelper.findMem(aesCode, AccountData.getInstance().getBindphonenumber());
                            // Three cases feed UrlBuilder: member found with a secret (secret and
                            // enterid), member found without one (empty secret, enterid), no
                            // member (both empty).
                            if (memberData != null) {
                                String secret = skinParserButtonBean.secret;
                                if (!TextUtils.isEmpty(secret)) {
                                    url = UrlBuilder.buildUrl(url, secret, getActivity(), "", memberData.enterid);
                                    load();
                                } else {
                                    url = UrlBuilder.buildUrl(url, "", getActivity(), "", memberData.enterid);
                                    load();
                                }
                            } else {
                                url = UrlBuilder.buildUrl(url, "", getActivity(), "", "");
                                load();
                            }
                        }

                    } else if (SkinButtonType.APP.equals(skinParserButtonBean.type)) {
                        String appid = skinParserButtonBean.appid;
                        // Recorded globally before the empty check, so even an empty appid
                        // overwrites AppConstants.currentAppId.
                        AppConstants.currentAppId = appid;
                        if (!TextUtils.isEmpty(appid)) {
                            Log.debug("zyule"," 1");
                            // Passes this fragment with the id and the button url, or an empty
                            // string when that url is empty.
                            appController.downloadAndOpenWeexApp(getActivity(), this, appid,
                                            TextUtils.isEmpty(skinParserButtonBean.url) ? "" : skinParserButtonBean.url);
                        }

                    }
                    // Runs for every skin button type, after the URL or APP handling.
                    String title = skinParserButtonBean.title;
                    initTitle(skinParserBean, title);
                } else {
                    // With no skin button, plain "url" and "appid" arguments, such as those
                    // WeexFragmentActivity puts, drive the page.
                    url = mbundle.getString("url");
                    appid = mbundle.getString("appid");
                    if (!TextUtils.isEmpty(appid)) {
                        // A null from findApp2 means the app is not stored locally, so its details
                        // are fetched first.
                        if(appController.findApp2(appid)==null){
                            ApiServiceTask task = new ApiServiceTask(activity, new RequestTask.ResultCallback() {
                                @Override
                                public void finish(ApiResult apiResult) {
                                    // Status "0" is the success case here. Each returned app is
                                    // stamped with the same current time and stored under its
                                    // enter_code and the account id, then the app is opened. An
                                    // empty list returns without opening.
                                    if ("0".equals(apiResult.getStatus())) {
                                        ArrayList<PersonAppData> lists = (ArrayList<PersonAppData>) apiResult.getData();
                                        String upd_time = DateUtil.getNowString("-", ":");
                                        String accountId = MyApplication.getInstance().preferences.getAccountId();
                                        if (lists.size() == 0) return;
                                        for (PersonAppData data : lists) {
                                            data.upd_time = upd_time;
                                            appController.getAppHelper().addApp(data.enter_code, accountId, data);
                                        }
                                        Log.debug("zyule","2");
                                        appController.downloadAndOpenWeexApp(getActivity(), WeexFragment.this, appid, url);
                                    }
                                }
                            });
                            // The request is asynchronous; the app opens only when finish reports
                            // success.
                            task.fetchDetail(appid);
                        }else{
                            Log.debug("zyule","3");
                            // Known app: it opens at once with the argument url.
                            appController.downloadAndOpenWeexApp(getActivity(), WeexFragment.this, appid, url);
                        }

                    }

                }
            }


        } catch (Exception atE) {
            atE.printStackTrace();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.logActivity("", activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(WeexInstance weexSDKInstance, View view) {
        // Clearing first keeps a single rendered view in the container, since each re-render
        // delivers its view here.
        mContainer.removeAllViews();
        mContainer.addView(view);


    }

    @Override
    public void onRenderSuccess(WeexInstance weexSDKInstance, int width, int height) {
        // A successful render clears the retry count, so later failures get the full set of
        // retries.
        recyclerCount=0;
    }

    @Override
    public void onRefreshSuccess(WeexInstance weexSDKInstance, int width, int height) {
        recyclerCount=0;
    }

    @Override
    public void onException(WeexInstance weexSDKInstance, String errCode, String msg) {
        Log.error("TAG","WeexFragment ==== "+"异常码："+errCode +"\r\n" +"异常信息："+msg);
        // 渲染异常时最多重试三次，之后显示空数据界面
        if(recyclerCount<3){
            // Trace: exceptions found at counts 0, 1 and 2 each re-render, leaving the count at 1,
            // 2 and 3. The fourth finds 3, resets it to 0 and shows the empty panel.
            recyclerCount++;
            setWeexRanderByUrl();
        }else{
            recyclerCount=0;
            setEmptyDataLayout();
        }
    }

    @Override
    public void onNetChange(int netType) {
        // The panels and the instance exist only after init, so network events that arrive before
        // the lazy load are ignored.
        if (mNetworkEmptyLayout != null && mNetworkErrorLayout != null && mContainer != null && mWXSDKInstance!=null) {
            // Wi-Fi or mobile data restores the container and re-renders; any other type shows the
            // network-error panel.
            if (netType == ConnectivityManager.TYPE_WIFI || netType == ConnectivityManager.TYPE_MOBILE) {
                reLoadMainLayout();
                setWeexRanderByUrl();
            } else {
                setNetworkErrorLayout();
            }
        }
    }

    /**
     * Like setNetworkErrorLayout, this does nothing for version types 4 and 3, so those keep the
     * container visible after the retries run out.
     */
    private void setEmptyDataLayout() {
        if (WeexConstants.MYYULE_VER_TYPE != 4 && WeexConstants.MYYULE_VER_TYPE != 3) {
            mContainer.setVisibility(View.GONE);
            mNetworkEmptyLayout.setVisibility(View.VISIBLE);
            mNetworkErrorLayout.setVisibility(View.GONE);
        }
    }

    private void setNetworkErrorLayout() {
        if (WeexConstants.MYYULE_VER_TYPE != 4 && WeexConstants.MYYULE_VER_TYPE != 3) {
            mContainer.setVisibility(View.GONE);
            mNetworkEmptyLayout.setVisibility(View.GONE);
            mNetworkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undoes either panel: both are hidden and the container is shown.
     */
    private void reLoadMainLayout() {
        mNetworkEmptyLayout.setVisibility(View.GONE);
        mNetworkErrorLayout.setVisibility(View.GONE);
        mContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void reload() {
        setWeexRanderByUrl();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /***
     * 根据URL渲染weex页面
     */
    private void setWeexRanderByUrl() {
        // Uses the same pageName and APPEND_ASYNC strategy as the refresh button's render.
        Log.debug("zyule","进这里"+url);
        mWXSDKInstance.renderByUrl(pageName, url, options, null, WXRenderStrategy.APPEND_ASYNC);
    }


}
