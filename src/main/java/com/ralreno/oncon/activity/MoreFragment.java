/*
 * Builds the "me" tab, which has a profile header (avatar, nickname, bound phone number) and a
 * sectioned list of app entries below it. Network calls run on plain threads that post numbered
 * messages to MoreFragmentHandler, and the handler updates the UI. Messages 1 and 2 set the
 * nickname, 3 reloads the avatar, 4 loads the cached list, and 5 caches a fresh server list and
 * resolves sub-apps in the background before 6 shows the groups. onResume refreshes the nickname,
 * refetches the list once the refresh interval has passed, and falls back to the cache or the
 * built-in groups while the list is empty. Item clicks dispatch on app type and load URL to
 * built-in screens, web pages or the app loader.
 */
package com.ralreno.oncon.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.appcenter.WebAppActivity;
import com.ralreno.oncon.app.luckypacket.MyPacketActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.MoreCustomBean;
import com.ralreno.oncon.data.MoreFragmentAppGroupData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.NickNameHelper;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.RoundAngleImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.ApiResult;
import unnamed.ApiUrls;
import unnamed.AppCenterManager;
import unnamed.AppConstants;
import unnamed.BroadcastHelper;
import unnamed.DataCleaner;
import unnamed.EventIds;
import unnamed.EventReporter;
import unnamed.GroupAdapter;
import unnamed.ImageCache;
import unnamed.LoginManager;
import unnamed.OnPhotoUploadListener;
import unnamed.SectionAdapter;
import unnamed.SectionHeader;
import unnamed.SkinLoader;
import unnamed.StringUtil;

public class MoreFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, OnPhotoUploadListener {


    /**
     * Background threads post their results here; the handler's cases carry out every UI update
     * that follows a network call.
     */
    private MoreFragmentHandler handler = new MoreFragmentHandler(this);
    /**
     * Key under which SkinLoader writes and reads the last app list received from the server.
     */
    public static String cacheKey = "oncon_me_data";
    private View rootView;
    private RoundAngleImageView avatarView;
    /**
     * Static, so the handler's nickname cases reach whichever view bindViews bound most recently.
     */
    private static TextView nicknameView;
    private TextView telView;
    private ImageView qrCodeView;
    private Bitmap avatarBitmap;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    ArrayList<PersonAppData> subAppList;
    ArrayList<String> appIds = new ArrayList<String>();


    /**
     * Static helper keyed by the current username; created in onCreateView and used to look up and
     * store the nickname for the bound phone number.
     */
    private static NickNameHelper nickNameHelper;
    private AppCenterManager appLoader;
    /**
     * Captured in onCreate; loadDefaultGroups and showTipBar use it for strings and views.
     */
    private Activity activity;
    /**
     * Section headers consist of one title view. A section named "nostyletitle" hides it, and any
     * other name leaves it visible, including the empty name that buildAdapter uses. The title
     * text is never set here.
     */
    private SectionAdapter adapter = new SectionAdapter() {
        @Override
        protected View getSectionView(String section, int section_index,
                                      View convert_view, ViewGroup parent) {
            CategoryHolder categoryHolder;
            // Header views are recycled through a holder stored in the view's tag.
            if (convert_view == null) {
                categoryHolder = new CategoryHolder();
                convert_view = getActivity().getLayoutInflater().inflate(
                        R.layout.category_me_title, null);
                categoryHolder.titleView = (TextView) convert_view
                        .findViewById(R.id.bigCategory);
                convert_view.setTag(categoryHolder);
            } else {
                categoryHolder = (CategoryHolder) convert_view.getTag();
            }

            if (section.equals("nostyletitle")) {
                categoryHolder.titleView.setVisibility(View.GONE);
            } else {
                categoryHolder.titleView.setVisibility(View.VISIBLE);
            }

            return convert_view;
        }

        class CategoryHolder {
            TextView titleView;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built only once and reused across view recreation; on reuse it is first
        // detached from its old parent, because Android lets a view have only one parent.
        if (rootView != null) {

            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.activity_more, container, false);
            // Created here so that it exists when onResume calls updateNickname.
            nickNameHelper = new NickNameHelper(AccountData.getInstance().getUsername());
            bindViews(rootView);
            bindListeners();
            initProfile();
        }
        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        DataCleaner.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in bindListeners, so onPhotoUploaded is no longer delivered to
        // this fragment.
        MyApplication.getInstance().removeListener(
                "LISTENER_CONTACT_PHOTO_UPLOAD", this);
    }

    class MoreFragmentHandler extends Handler {


        WeakReference<MoreFragment> fragmentRef;

        MoreFragmentHandler(MoreFragment fragment) {
            fragmentRef = new WeakReference<MoreFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Server nickname result: code "0" shows the nickname and stores it for the
                // normalized bound phone number. On any other code, a toast appears only when no
                // nickname is shown yet.
                case 1:
                    ApiResult nicknameResult = (ApiResult) msg.obj;
                    if ("0".equalsIgnoreCase(nicknameResult.getCode())) {
                        String nickname = (String) nicknameResult.getData();
                        nicknameView.setText(nickname);
                        nickNameHelper.add(StringUtil.normalize(AccountData.getInstance().getBindphonenumber()),
                                nickname);
                    } else {
                        if (TextUtils.isEmpty(nicknameView.getText())) {
                            fragmentRef.get().toastToMessage(R.string.loding_nickname_fail);
                        }
                    }
                    break;
                // Posted by fetchNickname before its request, so the stored nickname, or a loading
                // text when none is stored, appears at once.
                case 2:
                    String[] nicknames = nickNameHelper.find(StringUtil.normalize(AccountData.getInstance().getBindphonenumber()));
                    // Index 0 of the lookup is the stored nickname; updateNickname reads index 1
                    // as its timestamp.
                    if (nicknames[0] != null && !"".equals(nicknames[0])) {
                        nicknameView.setText(nicknames[0]);
                    } else {
                        nicknameView.setText(MyApplication.getInstance().getResources().getString(R.string.loading));
                    }
                    break;
                case 3:
                    fragmentRef.get().loadAvatar();
                    break;
                case 4://未收到网络应用列表数据,加载缓存的本地应用列表
                    loadCachedApps();
                    break;
                case 5://收到网络应用列表数据，展示在UI上，并且缓存到本地
                    final ApiResult appListResult = (ApiResult) msg.obj;
                    // Only code "0" with non-null data is used; every other outcome falls back to
                    // the cached list through message 4.
                    if (appListResult.getCode() != null && "0".equalsIgnoreCase(appListResult.getCode())) {
                        ArrayList<MoreFragmentAppGroupData> apps = ((ArrayList<MoreFragmentAppGroupData>) appListResult.getData());
                        if (apps != null) {
                            // Records the refresh time, so onResume skips fetching until the
                            // refresh interval has passed again.
                            MyApplication.getInstance().appConfig.setLastRefreshTime(System.currentTimeMillis());
                            final MoreCustomBean bean = new MoreCustomBean();
                            bean.moreFragmentAppGroupDatas = apps;
                            // The list is written to the cache before sub-app resolution starts.
                            SkinLoader.write(bean, cacheKey, MyApplication.getInstance());
                            final ArrayList<MoreFragmentAppGroupData> finalApps = apps;

                            // loadSubApps makes blocking requests, so it runs off the handler;
                            // message 6 then shows the groups.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalApps != null) {
                                        for (int i = 0; i < finalApps.size(); i++) {
                                            MoreFragmentAppGroupData groupData = finalApps.get(i);
                                            if (groupData != null && groupData.groupDatas != null) {
                                                loadSubApps(groupData.groupDatas);
                                            }
                                        }
                                        handler.obtainMessage(6, finalApps).sendToTarget();
                                    }
                                }
                            }).start();


                        } else {
                            handler.sendEmptyMessage(4);
                        }
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                    // The spinner stops in every branch, whether the server list was used or not.
                    refreshLayout.setRefreshing(false);
                    break;

                case 6:
                    ArrayList<MoreFragmentAppGroupData> data = (ArrayList<MoreFragmentAppGroupData>) msg.obj;
                    // showGroups falls back to the built-in groups when the list is null or empty.
                    showGroups(data);
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * 加载缓存的应用列表，没有缓存则展示默认应用列表
     */
    private void loadCachedApps() {
        final MoreCustomBean bean = (MoreCustomBean) SkinLoader.
                read(cacheKey, MyApplication.getInstance());
        if (bean != null && bean.moreFragmentAppGroupDatas != null) {
            // Same background sub-app resolution as message 5, ending with message 6 to show the
            // cached groups.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < bean.moreFragmentAppGroupDatas.size(); i++) {
                        MoreFragmentAppGroupData groupData = bean.moreFragmentAppGroupDatas.get(i);
                        if (groupData != null && groupData.groupDatas != null) {
                            loadSubApps(groupData.groupDatas);
                        }
                    }
                    handler.obtainMessage(6, bean.moreFragmentAppGroupDatas).sendToTarget();
                }
            }).start();
        } else {
            // With no usable cache, the built-in groups are shown directly.
            loadDefaultGroups();
        }
    }

    public void bindViews(View v) {
        mTitleView = (CustomWebTitleView) v.findViewById(R.id.more_title);
        avatarView = (RoundAngleImageView) v.findViewById(R.id.mng_selfinfo_IV_headpic);
        nicknameView = (TextView) v.findViewById(R.id.nickname_v);
        telView = (TextView) v.findViewById(R.id.tel_v);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refreshL);
        listView = (ListView) v.findViewById(R.id.more_listview);
        qrCodeView = (ImageView) v.findViewById(R.id.more_qrcode_logo);

        // The QR code view is shown only when AppConstants.showMoreQrCode is set.
        if (AppConstants.showMoreQrCode) {
            qrCodeView.setVisibility(View.VISIBLE);
        } else {
            qrCodeView.setVisibility(View.GONE);
        }
        setTitleSkinEnable();
    }

    private void bindListeners() {
        // The profile row reaches onClick; the application listener delivers photo uploads to
        // onPhotoUploaded; a swipe calls fetchAppList.
        rootView.findViewById(R.id.more_personInfo).setOnClickListener(this);
        listView.setOnItemClickListener(this);
        MyApplication.getInstance().addListener(
                "LISTENER_CONTACT_PHOTO_UPLOAD", this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchAppList();
            }
        });
    }

    public void initProfile() {
        loadAvatar();
        telView.setText(StringUtil.normalize(AccountData.getInstance().getBindphonenumber()));
        // onItemClick uses appLoader to open entries that are not built-in.
        appLoader = new AppCenterManager(getActivity());
    }

    /**
     * Shows the stored nickname, then refetches when no timestamp is stored or the stored one is
     * more than a day old (1 * 24 * 3600 * 1000 = 86,400,000 ms). The timestamp must match
     * "yyyy-MM-dd HH:mm:ss". A malformed timestamp is logged, no fetch happens, and the nickname
     * already set stays shown.
     */
    @SuppressLint("SimpleDateFormat")
    public void updateNickname() {
        String[] nicknames = nickNameHelper.find(StringUtil.normalize(AccountData.getInstance().getBindphonenumber()));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            // An empty timestamp means nothing usable is stored, so the view is cleared before the
            // fetch.
            if (StringUtil.isEmpty(nicknames[1])) {
                nicknameView.setText("");
                fetchNickname();
            } else {
                nicknameView.setText(nicknames[0]);
                Date d = dateFormat.parse(nicknames[1]);

                if (System.currentTimeMillis() - d.getTime() > 1 * 24 * 3600 * 1000) {
                    fetchNickname();
                }
            }
        } catch (ParseException e) {
            Log.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
    }

    private void fetchNickname() {
        // When the query flag is off, nothing is fetched and the view keeps what updateNickname
        // set.
        if (!AppConstants.NICKNAME_QUERY_ENABLED) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg0 = handler.obtainMessage();
                msg0.what = 2;
                handler.sendMessage(msg0);

                ApiUrls oa = new ApiUrls(MyApplication.getInstance());
                // Runs on the worker thread; a null result posts nothing, so only message 2's text
                // remains.
                ApiResult nicknameResult = oa.getNickname(StringUtil.normalize(AccountData.getInstance().getBindphonenumber()));

                if (nicknameResult != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = nicknameResult;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Called on background threads because getSubApps is a blocking request. Only the first app in
     * the list with a non-empty subApps is handled: its sub-app ids and list go to getSubApps, and
     * the returned list replaces that app's subApps in place. For example, apps [A with no subs, B
     * with x and y, C with z] send ids [x, y] and update only B. Nothing changes when no app has
     * sub-apps or the response has no data.
     */
    public void loadSubApps(ArrayList<PersonAppData> appDatas) {
        ArrayList<String> appIds = new ArrayList<String>();
        ArrayList<PersonAppData> subAppList = null;

        for (int i = 0; i < appDatas.size(); i++) {
            if (appDatas.get(i).subApps != null && appDatas.get(i).subApps.size() > 0) {
                subAppList = appDatas.get(i).subApps;
                for (int j = 0; j < subAppList.size(); j++) {
                    appIds.add(subAppList.get(j).app_id);
                }
                break;
            }
        }

        if (subAppList == null || subAppList.size() <= 0) {
            return;
        }
        ApiUrls oa = new ApiUrls(MyApplication.getInstance());
        ApiResult ar = oa.getSubApps(appIds, subAppList);
        if (ar == null || ar.getData() == null) {
            return;
        }
        subAppList = (ArrayList<PersonAppData>) ar.getData();
        // This second scan stops at the same app as the first, because the subApps of earlier
        // entries were not changed in between.
        for (int i = 0; i < appDatas.size(); i++) {
            if (appDatas.get(i).subApps != null && appDatas.get(i).subApps.size() > 0) {
                appDatas.get(i).subApps = subAppList;
                break;
            }
        }
    }

    /**
     * 显示应用列表
     *
     * @param list
     */
    private void showGroups(ArrayList<MoreFragmentAppGroupData> list) {
        if (list != null && list.size() > 0) {
            buildAdapter(list);
        } else {
            loadDefaultGroups();
        }
    }

    /**
     * 构造应用适配器，把应用展示在UI上
     *
     * @param list
     */
    private synchronized void buildAdapter(ArrayList<MoreFragmentAppGroupData> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        adapter.clear();

        for (int i = 0; i < list.size(); i++) {
            MoreFragmentAppGroupData groupData = list.get(i);
            if (groupData == null || groupData.groupDatas == null) {
                continue;
            }
            GroupAdapter groupAdapter = new GroupAdapter(getActivity(), groupData.groupDatas);
            adapter.addSection("", groupAdapter);
            if (groupAdapter != null) {
                groupAdapter.notifyDataSetChanged();
            }
        }
        // The list view gets the rebuilt adapter again on every call.
        listView.setAdapter(adapter);
    }

    /**
     * 加载默认应用,我的收藏、我要告诉好友、系统设置
     */
    private void loadDefaultGroups() {
        ArrayList<MoreFragmentAppGroupData> list = new ArrayList<>();
        // The first group gets each entry whose flag is on, and it is still added, though empty,
        // when every flag is off. Its load URLs are the strings that onItemClick matches.
        MoreFragmentAppGroupData groupData = new MoreFragmentAppGroupData();
        list.add(groupData);
        ArrayList<PersonAppData> groupDatas = new ArrayList<>();
        groupData.groupDatas = groupDatas;

        if (AppConstants.myCollectionEnabled) {
            PersonAppData myCollection = new PersonAppData();
            myCollection.app_type = "onconme";
            myCollection.app_name = activity.getString(R.string.my_coll);
            myCollection.app_load_url = "oncon/me/myfavorites";
            groupDatas.add(myCollection);
        }

        if (AppConstants.tellFriendEnabled) {
            PersonAppData tellFriend = new PersonAppData();
            tellFriend.app_type = "onconme";
            tellFriend.app_name = activity.getString(R.string.tell_friend);
            tellFriend.app_load_url = "oncon/me/tellfriends";
            groupDatas.add(tellFriend);
        }

        if (AppConstants.feedbackEnabled) {
            PersonAppData feedback = new PersonAppData();
            feedback.app_type = "onconme";
            feedback.app_name = activity.getString(R.string.my_question);
            feedback.app_load_url = "oncon/me/advice";
            groupDatas.add(feedback);
        }

        // The second group always holds the settings entry.
        MoreFragmentAppGroupData groupData1 = new MoreFragmentAppGroupData();
        list.add(groupData1);
        ArrayList<PersonAppData> groupDatas1 = new ArrayList<>();
        groupData1.groupDatas = groupDatas1;

        PersonAppData setting = new PersonAppData();
        setting.app_type = "onconme";
        setting.app_name = activity.getString(R.string.setting);
        setting.app_load_url = "oncon/me/settings";
        groupDatas1.add(setting);
        buildAdapter(list);
    }

    /**
     * 请求网络应用列表，如果网络没有设置应用列表，则展示默认应用列表
     */
    private void fetchAppList() {

        // When the server list is disabled, only the spinner stops and the shown list stays as it
        // is.
        if (!AppConstants.moreAppListEnabled) {
            refreshLayout.setRefreshing(false);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiUrls oa = new ApiUrls(MyApplication.getInstance());
                ApiResult appListResult = oa.getAppList(StringUtil.normalize(AccountData.getInstance().getBindphonenumber()));
                // Message 5 handles a non-null result; a null result posts nothing.
                if (appListResult != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 5;
                    msg.obj = appListResult;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    public void onResume() {
        updateNickname();
        long lastRefreshTime = MyApplication.getInstance().appConfig.getLastRefreshTime();
        // Refetches only once more than moreAppListRefreshInterval has passed since the last
        // successful list from the server.
        if (System.currentTimeMillis() - lastRefreshTime > AppConstants.moreAppListRefreshInterval) {
            fetchAppList();
        }
        // An empty list (for example, on first show) is filled at once from the cache or the
        // built-in groups; a fetch in progress may replace it later through message 6.
        if (adapter.getCount() == 0) {
            handler.sendEmptyMessage(4);
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Only the profile row acts here: it reports the event and opens SelfInfoActivity. The
        // other listed ids take no action in this switch.
        switch (v.getId()) {
            case R.id.more_personInfo:
                EventReporter.report(getActivity().getApplicationContext(), EventIds.MORE_PERSON_INFO, null,
                        null);

                startActivity(new Intent(getActivity(),
                        SelfInfoActivity.class));
                break;
            case R.id.more_mycoll:
                break;
            case R.id.tell_friend:
                break;
            case R.id.more_question:
                break;
            case R.id.more_setting:
                break;
        }
    }


    /**
     * Reads the per-user ".png" avatar file through ImageCache. A missing file or an undecoded
     * bitmap shows the default drawable. An IOException is only logged and leaves the current
     * image in place.
     */
    private void loadAvatar() {
        final File file = LoginManager.getAvatarFile(AccountData.getInstance().getUsername(), ".png");
        if (file.exists()) {
            try {
                avatarBitmap = ImageCache.getInstance().loadBitmap(
                        file.getAbsolutePath());
                if (avatarBitmap == null) {
                    avatarView.setImageResource(R.drawable.qmen);
                } else {
                    avatarView.setImageBitmap(avatarBitmap);
                }
            } catch (IOException e) {
                Log.error(AppConstants.LOG_TAG, e.getMessage(), e);
            }
        } else {
            avatarView.setImageResource(R.drawable.qmen);
        }
    }


    @Override
    public void onPhotoUploaded() {
        // Sends message 3, so the avatar reload goes through the handler rather than running
        // inside the callback.
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Section headers are ignored. An app with sub-apps opens its load URL in WebViewActivity.
        // An "onconme" entry is matched by load URL to a built-in screen, the feedback screen or
        // the invite tip bar. Any other app opens through appLoader with a member record built
        // from the stored company id, account id and bound phone number.
        if (parent.getId() == R.id.more_listview) {
            if (adapter.getItem(position) instanceof SectionHeader) {
                return;
            }
            if (adapter.getItem(position) instanceof PersonAppData) {
                PersonAppData appData = (PersonAppData) adapter.getItem(position);
                if (appData != null && appData.subApps != null && appData.subApps.size() > 0) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", appData.app_load_url);
                    intent.putExtra("title", appData.app_name);
                    getActivity().startActivity(intent);
                } else if (appData != null && "onconme".equals(appData.app_type)) {//个人中心应用
                    if ("oncon/me/advice".equals(appData.app_load_url)) {
                        BroadcastHelper.openFeedback(getActivity());
                    } else if ("oncon/me/myfavorites".equals(appData.app_load_url)) {
                        EventReporter.report(getActivity().getApplicationContext(), EventIds.MORE_MY_COLLECTION, null,
                                null);
                        startActivity(new Intent(getActivity(),
                                MyCollectionsActivity.class));
                    } else if ("oncon/me/settings".equals(appData.app_load_url)) {
                        startActivity(new Intent(getActivity(), SettingActivity.class));
                    } else if ("oncon/me/tellfriends".equals(appData.app_load_url)) {
                        EventReporter.report(getActivity().getApplicationContext(), EventIds.MORE_TELL_FRIEND, null,
                                null);
                        showTipBar(getString(R.string.invite_sms), getString(R.string.app_name), "", "", "");
                    } else if ("oncon/me/luckypacket".equals(appData.app_load_url)) {
                        startActivity(new Intent(getActivity(), MyPacketActivity.class));
                    }
                } else {
                    String enterCode = StringUtil.normalize(MyApplication.getInstance().preferences.getCompanyId());
                    String mEmpId = StringUtil.normalize(MyApplication.getInstance().preferences.getAccountId());
                    MemberData mDatas0 = new MemberData();
                    mDatas0.name = "";
                    mDatas0.mobile = AccountData.getInstance().getBindphonenumber();
                    mDatas0.enter_code = enterCode;
                    mDatas0.empid = mEmpId;
                    mDatas0.enterid = "";
                    // For a "web" app, the loader opens it when findPackageInfo returns null;
                    // otherwise WebAppActivity hosts it with the app record and name.
                    if ("web".equals(appData.app_type)) {
                        if (appLoader.findPackageInfo(appData) == null) {
                            appLoader.openApp(appData, mDatas0);
                        } else {
                            Intent intent = new Intent(getActivity(), WebAppActivity.class);
                            intent.putExtra("title", appData.app_name);
                            intent.putExtra("app", appData);
                            startActivity(intent);
                        }
                    } else {
                        appLoader.openApp(appData, mDatas0);
                    }
                }
            }
        }
    }

    /**
     * 显示提示条
     */
    public void showTipBar(String title, String loadingTitle,
                           String leftButton, String rightButton,
                           String updateButton) {
        // Sets up the shared DataCleaner instance, anchored on the activity's topLayout view, with
        // the given title texts and buttons, and then shows it. The tell-friends entry calls this
        // with the invite text and the app name.
        DataCleaner.getInstance(activity).setEnabled(false);
        DataCleaner.getInstance(activity).setType(2);
        DataCleaner
                .getInstance(activity)
                .show(activity.findViewById(R.id.topLayout), "", title,
                        loadingTitle, leftButton,
                        "", rightButton, updateButton, false, 18);

        DataCleaner.getInstance(activity).show();
    }


}
