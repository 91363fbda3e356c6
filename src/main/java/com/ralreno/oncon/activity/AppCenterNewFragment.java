/*
 * Shows the current company's app center: a grid of apps grouped by category with per-app notice
 * data, a company-name bar, title-bar actions and pull-to-refresh. On first view creation it reads
 * the company from preferences and checks the cached app data against a one-day age limit. It then
 * draws from the cache, requests fresh data, or both, while installed packages and app classes
 * load on background threads. Results come back through two Handlers: FragmentHandler does the UI
 * work (codes 1, 3, 4, 7, 8, 9) and ActionHandler reacts to package changes and class loads.
 * Broadcast receivers and application listeners added in registerReceivers trigger reloads, and
 * onDestroy removes them. The lists given to the grid adapter are refilled in place with
 * clear/addAll and never replaced.
 */
package com.ralreno.oncon.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshScrollView;
import com.ralreno.oncon.activity.enterprise.EnterpriseBusiOpenActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.oncon.data.db.AllAppHelper;
import com.ralreno.oncon.data.db.CompanyListHelper;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.MyAppSticklyGridHeadersView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.EventReporter;
import unnamed.EventIds;
import unnamed.AppConstants;
import unnamed.CallDialer;
import unnamed.PreferenceHelper;
import unnamed.StringUtil;
import unnamed.AppGridAdapter;
import unnamed.BroadcastHelper;
import unnamed.AppCenterManager;
import unnamed.AppDataRefresher;
import unnamed.AppRefreshTask;
import unnamed.AppAdHelper;
import unnamed.ApiCallback;
import unnamed.AppNotiListener;
import unnamed.ScanPopupDialog;
import unnamed.SkinAttr;
import unnamed.SkinFactory;
import unnamed.SkinManager;
import unnamed.ApiUrls;
import unnamed.ApiResult;
import unnamed.SimpleApiService;

@SuppressLint({"HandlerLeak","SimpleDateFormat", "InflateParams"})
public class AppCenterNewFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, ApiCallback, AppNotiListener {

	// Inflated only on the first onCreateView; later calls reuse it and only detach it from its
	// previous parent.
	private View rootView;
	private FragmentBaseActivity hostActivity;
	private String companyId, accountId, companyName;
	private TextView orgNameView;
	private PullToRefreshScrollView pullRefreshScrollView;
	private MyAppSticklyGridHeadersView myAppGrid;
	private AppGridAdapter appAdapter;
	private List<Object> appList = new ArrayList<Object>();
	/** 应用类别 */
	private ArrayList<PersonAppCategoryData> categories = new ArrayList<PersonAppCategoryData>();
	/** 应用通告 */
	private HashMap<String, PersonAppNotiData> notiMap = new HashMap<String, PersonAppNotiData>();
	/** 应用分类 */
	private ArrayList<AppClassData> appClasses = new ArrayList<AppClassData>();
	private LinearLayout appClassLayout;
	private AppCenterManager appDataHelper;
	private AllAppHelper appDbHelper;
	private CompanyListHelper companyDbHelper;
	/** 应用安装卸载监听 */
	private BroadcastReceiver receiver;

	// Set by onResume, onPause and onHiddenChanged; checkUpdate also sets it to false before a
	// background refetch.
	private boolean visible = false;

	/** 正在刷新 */
	private boolean refreshing = false;
	// A no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	// background work posts here to touch views.
	private FragmentHandler handler = new FragmentHandler(this);
	private ActionHandler actionHandler = new ActionHandler();
	private boolean pendingFlag = false;
	// Lets fetchAppClasses return early while a class request is running; the worker thread clears
	// it in its finally block.
	private boolean loadingFlag = false;
	private OnNotiReceiver myAppReceiver;
	private OnNotiReceiver myEnterReceiver;
	private OnNotiReceiver notiDialogReceiver;
	private OnNotiReceiver myCompanyReceiver;
	private ScanPopupDialog popupDialog;
	private LinearLayout topContainer;
	
	
	private ArrayList<AppAdData> adList = new ArrayList<AppAdData>();
	// Filled only by fetchPackageInfos on the handler thread and read by the grid adapter, which
	// receives this same list instance.
	private List<PackageInfo> packageInfos = new ArrayList<PackageInfo>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Android will not add a view that already has a parent, so a reused root view is first
		// removed from the container it was last attached to.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		} else {
			// Helpers are built before initViews and loadCompanyInfo because both use them, and
			// registerReceivers needs rootView and hostActivity for its click listeners and
			// registrations.
			rootView = inflater.inflate(R.layout.activity_new_app_centre, container, false);
			hostActivity = (FragmentBaseActivity) getActivity();
			appDataHelper = new AppCenterManager(hostActivity);
			appDbHelper = new AllAppHelper(AccountData.getInstance().getUsername());
			companyDbHelper = new CompanyListHelper(AccountData.getInstance().getUsername());
			initViews(rootView);
			
			loadCompanyInfo(false);
			
			registerReceivers();
			
			initTitle();
		}
		// Checked on every call, after initTitle has hidden the left image, so a host started with
		// needBack=true shows the back arrow even when the view is reused.
		if(getActivity().getIntent()!=null && getActivity().getIntent().getBooleanExtra("needBack", false)){
			mTitleView.setLeftViewOfLeftLL(R.drawable.ic_back);
		}
		return rootView;
	}

	public void initViews(View v) {
		mTitleView = (CustomWebTitleView) v.findViewById(R.id.title);
		topContainer = (LinearLayout)v.findViewById(R.id.topLayout);
		pullRefreshScrollView = (PullToRefreshScrollView) v
				.findViewById(R.id.pull_refresh_scrollview);
		orgNameView = (TextView) v.findViewById(R.id.appcentre_org_name);
		appClassLayout = (LinearLayout) v.findViewById(R.id.app_class_layout);
		pullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// Stays true until onApiResult sees a successful, non-empty result, which
						// then queues exactly one forced reload (message 8).
						refreshing = true;
						AppRefreshTask.start();
					}
				});
		myAppGrid = (MyAppSticklyGridHeadersView) v.findViewById(R.id.myapp);
		
		// With the entry enabled, the right icon depends on nfcEnabled; onClick makes the same
		// choice between a direct scan and the scan/NFC popup.
		if(AppConstants.showAppCenterEntry){
			mTitleView.setRightViewOfRightLLVisible(true);
			if(AppConstants.nfcEnabled){
				mTitleView.setRightViewOfRightLL(R.drawable.ic_nfc);
			}else{
				mTitleView.setRightViewOfRightLL(R.drawable.ic_app_center);
			}
		}else{
			mTitleView.setRightViewOfRightLLVisible(false);
		}
		
		setTitleSkinEnable();
		applySkin(v);
	}
	
	// The current skin's drawable and color are applied at once; when hosted by
	// FragmentMainActivity, the same attributes are also passed to that activity's SkinFactory.
	private void applySkin(View v){
		v.findViewById(R.id.appcentre_org_name_layout)
		.setBackground(SkinManager.getInstance().getDrawable(R.drawable.common_title_bg));
		orgNameView.setTextColor(SkinManager.getInstance().getColor(R.color.title_center_text_color));
		if(getActivity() instanceof FragmentMainActivity){
			SkinFactory mSkinInflaterFactory = ((FragmentMainActivity)getContext()).mSkinInflaterFactory;
			List<SkinAttr> backgroundAttrs = new ArrayList<SkinAttr>();
			backgroundAttrs.add(new SkinAttr("background",R.drawable.common_title_bg));
			mSkinInflaterFactory.apply(getContext(),v.findViewById(R.id.appcentre_org_name_layout), backgroundAttrs);
			List<SkinAttr> textColorAttrs = new ArrayList<SkinAttr>();
			textColorAttrs.add(new SkinAttr("textColor",R.color.title_center_text_color));
			mSkinInflaterFactory.apply(getContext(),orgNameView, textColorAttrs);
		}
	}

	@Override
	public void onApiResult(ApiResult ar) {
		// Status "0" with a null or empty node list queues message 3 (company does not exist);
		// with nodes present, a pending pull-to-refresh queues message 8, a forced reload with
		// messages.
		if (ar != null) {
			String errcode = ar.getStatus();
			if ("0".equals(errcode)) {
				ArrayList<String> nodeNames = (ArrayList<String>) ar.getData();
				if (nodeNames == null || nodeNames.size() <= 0) {
					handler.sendEmptyMessage(3); // 不存在的企业号
				} else {
					if (refreshing) {
						handler.sendEmptyMessage(8);
						refreshing = false;
					}
				}
			}
		}
		// Queued on every call, including a null result or a non-zero status.
		handler.sendEmptyMessage(7);
	}

	/**
	 * 获取企业号数据
	 */
	public void loadCompanyInfo(boolean showMsg) {
		// Values are re-read from preferences on each call, so a company switch made elsewhere
		// takes effect on the next reload.
		companyId = StringUtil.nullToEmpty(MyApplication.getInstance().preferences.getCompanyId());
		accountId = StringUtil.nullToEmpty(MyApplication.getInstance().preferences.getAccountId());
		companyName = StringUtil
				.nullToEmpty(MyApplication.getInstance().preferences.getCompanyName());
		
		// && binds tighter than ||, so the bar shows the "no company" text when the name is empty,
		// or when the id is "9999" outside test mode; for example, name "Acme" with id "9999" and
		// isTestMode false still shows that text.
		if (StringUtil.isEmpty(companyName)
				|| "9999".equals(companyId) && !AppConstants.isTestMode) {
			rootView.findViewById(R.id.appcentre_org_name_layout).setVisibility(
					View.VISIBLE);
			orgNameView.setText(getResources().getString(
					R.string.company_null));
		} else {
			// Exactly one stored company hides the bar, several show the company name, and a null
			// list leaves the bar as it was.
			ArrayList<CompanyData> companys = companyDbHelper.findAll();
			if (companys != null) {
				if (companys.size() == 1) {
					rootView.findViewById(R.id.appcentre_org_name_layout).setVisibility(
							View.GONE);
				} else {
					rootView.findViewById(R.id.appcentre_org_name_layout).setVisibility(
							View.VISIBLE);
					orgNameView.setText(companyName);
				}
			}
		}
		
		
		// Runs in every branch, even when no company is set; checkUpdate then decides whether a
		// request is made.
		refreshAll(showMsg);
	}
	
	// showMsg is passed to all three steps; true forces network fetches and a progress dialog
	// instead of using cached data.
	private void refreshAll(boolean showMsg){
		// 自动获取广告、应用分类
		checkUpdate(showMsg);
		loadAppClasses(showMsg);
		AppAdHelper.refresh(showMsg);
	}
	
	// The dialog is created once and reused, but the listener is replaced on each call; both items
	// dismiss it after acting.
	private void showScanDialog(){
		if(popupDialog == null)
			popupDialog = new ScanPopupDialog(getActivity());
		popupDialog.setListener(new ScanPopupDialog.PopupItemListener() {
			@Override
			public void onItemSelected(int resId) {
				if (resId == R.id.scan_TV) {// 扫一扫
					CallDialer.scan(hostActivity);
					popupDialog.dismiss();
				} else if (resId == R.id.chip_TV) {// 击芯片
					Intent intentChip = new Intent(getActivity(), WebViewActivity.class);
					intentChip.putExtra("url", AppConstants.nfcUrl);
					intentChip.putExtra("title", getActivity().getResources().getString(R.string.nfc_title));
					getActivity().startActivity(intentChip);
					popupDialog.dismiss();
				}
					
			}
		});
		
		popupDialog.show(topContainer);
	}

	/**
	 * 展示数据，将应用分组
	 */
	private synchronized void loadData() {
		// Rebuilds all three collections from appDataHelper and redraws; synchronized with
		// refreshAppGrid so a rebuild and a redraw on this fragment cannot interleave.
		companyName = StringUtil.nullToEmpty(MyApplication
				.getInstance().preferences.getCompanyName());
		categories.clear();
		categories.addAll(appDataHelper.getCategories());
		notiMap.clear();
		notiMap.putAll(appDataHelper.getAppNotis());
		appList.clear();
		// Grouping uses the company and account ids read fresh from preferences, not the fields
		// cached by loadCompanyInfo.
		appList.addAll(appDataHelper.getGroupedApps(
				MyApplication.getInstance().preferences.getCompanyId(),
				MyApplication.getInstance().preferences.getAccountId(), null));
		refreshAppGrid();
	}

	private synchronized void refreshAppGrid() {
		// The first call builds the adapter over the shared lists and wires its click, long-click
		// and delete listeners; later calls only ask it to re-read those lists.
		if (appAdapter == null) {
			appAdapter = new AppGridAdapter<>(getActivity(),
					appList, categories, notiMap, packageInfos);
			appAdapter.onDeleteListener = new AppGridAdapter.OnDeleteListener() {

				@Override
				public void onDeleteResult(boolean success) {
					if (success) {
						// A successful delete reloads everything through loadCompanyInfo(false),
						// which re-reads the app data before the grid is redrawn.
						loadCompanyInfo(false);
						toastToMessage(R.string.delete_app_seccess);
					} else {
						toastToMessage(R.string.delete_app_fail);
					}
				}
			};

			appAdapter.refreshData();
			myAppGrid.setAdapter(appAdapter);
			myAppGrid.setOnItemClickListener(appAdapter.itemClickListener);
			myAppGrid.setOnItemLongClickListener(appAdapter.itemLongClickListener);
		} else {
			appAdapter.refreshData();
			appAdapter.notifyDataSetChanged();
		}
		
		// The grid height is set by hand from the row and category counts; for example, 3 rows of
		// 100 px plus 2 categories with 40 px titles and 1 px dividers gives 3*100 + 2*(40+1) =
		// 382 px.
		ViewGroup.LayoutParams params = myAppGrid.getLayoutParams();
		params.height = appAdapter.getRowCount() * getActivity().getResources().getDimensionPixelSize(R.dimen.appcenter_item_height) + categories.size()*(getActivity().getResources().getDimensionPixelSize(R.dimen.appcenter_item_title_height)+getActivity().getResources().getDimensionPixelSize(R.dimen.community_list_divider_w_height));
		myAppGrid.setLayoutParams(params);
	}

	public void registerReceivers() {
		// Each custom action gets its own OnNotiReceiver with this fragment as listener, so
		// finishNoti receives the action string; all four are unregistered in onDestroy.
		myAppReceiver = new OnNotiReceiver();
		myAppReceiver.addListener("ONCON_MYAPP_CHANGEED", this);
		IntentFilter filter_myapp = new IntentFilter("ONCON_MYAPP_CHANGEED");
		BroadcastHelper.registerReceiver(hostActivity, myAppReceiver, filter_myapp);
		
		myEnterReceiver = new OnNotiReceiver();
		myEnterReceiver.addListener("ONCON_MYENTER_CHANGEED", this);
		IntentFilter filter_myenter = new IntentFilter("ONCON_MYENTER_CHANGEED");
		BroadcastHelper.registerReceiver(hostActivity, myEnterReceiver, filter_myenter);
		
		myCompanyReceiver = new OnNotiReceiver();
		myCompanyReceiver.addListener("ONCON_MYCOMMANY_CHANGEED", this);
		IntentFilter filter_mycompany = new IntentFilter("ONCON_MYCOMMANY_CHANGEED");
		BroadcastHelper.registerReceiver(hostActivity, myCompanyReceiver, filter_mycompany);
		
		notiDialogReceiver = new OnNotiReceiver();
		notiDialogReceiver.addListener("ONCON_NOTI_DIALOG", this);
		IntentFilter action_appNotiDialog = new IntentFilter("ONCON_NOTI_DIALOG");
		BroadcastHelper.registerReceiver(hostActivity, notiDialogReceiver, action_appNotiDialog);

		// The fragment is the click listener for all title and bar views; onClick dispatches on
		// the view id.
		rootView.findViewById(R.id.yxTitle_Left_LL_RL)
				.setOnClickListener(this);
		rootView.findViewById(R.id.yxTitle_Left_LL_TV)
				.setOnClickListener(this);
		rootView.findViewById(R.id.yxTitle_Right_LL_RLRight)
				.setOnClickListener(this);
		rootView.findViewById(R.id.appcentre_org_name_layout).setOnClickListener(this);
		

		rootView.findViewById(R.id.yxTitle_Left_LL)
				.setOnClickListener(this);
		
		rootView.findViewById(R.id.add_app).setOnClickListener(this);
		rootView.findViewById(R.id.app_add).setOnClickListener(this);
		rootView.findViewById(R.id.app_manage).setOnClickListener(this);

		// 应用变化收听
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The data string of a package broadcast has the form "package:<name>", and the 8
				// characters of "package:" are cut off to leave the package name.
				String pkgName = intent.getDataString().substring(8);
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
					// Codes 6 and 7 both make ActionHandler reload the installed package list.
					actionHandler.obtainMessage(6, pkgName)
							.sendToTarget();
				}
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
					actionHandler.obtainMessage(7,
							pkgName).sendToTarget();
				}
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry package: URIs, so without this scheme the filter would match
		// none of them.
		filter.addDataScheme("package");
		// Registered on the activity itself rather than through BroadcastHelper, and removed the
		// same way in onDestroy.
		getActivity().registerReceiver(receiver, filter);

		// 通告变化侦听
		MyApplication.getInstance().addListener(
				"LISTENER_SYNC_COMPANYLIST", this);
		MyApplication.getInstance().addListener(
				"LISTENER_APP_NOTI", this);
	}

	@Override
	public void onDestroy() {
		// Every step is inside one try, so a failure (for example an unregister that throws) is
		// printed and the remaining steps are skipped.
		try {
			super.onDestroy();
			if(myAppReceiver != null)
				BroadcastHelper.unregisterReceiver(hostActivity, myAppReceiver);
			if(myEnterReceiver != null)
				BroadcastHelper.unregisterReceiver(hostActivity, myEnterReceiver);
			if(myCompanyReceiver != null)
				BroadcastHelper.unregisterReceiver(hostActivity, myCompanyReceiver);
			if(notiDialogReceiver != null)
				BroadcastHelper.unregisterReceiver(hostActivity, notiDialogReceiver);
			MyApplication.getInstance().removeListener(
					"LISTENER_APP_NOTI", this);
			MyApplication.getInstance().removeListener(
					"LISTENER_SYNC_COMPANYLIST", this);

			if (receiver != null)
				getActivity().unregisterReceiver(receiver);
			
			topContainer.removeAllViews();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finishNoti(String action) {
		super.finishNoti(action);
		// A changed app list reloads everything without forcing network fetches and closes any
		// progress dialog opened by requestAppCenter.
		if ("ONCON_MYAPP_CHANGEED".equals(action)) {
			loadCompanyInfo(false);
			hideProgressDialog();
		}
		if ("ONCON_MYENTER_CHANGEED".equals(action)) {
			// A changed enterprise setting resets the title and queues message 8, a forced reload
			// with progress and messages.
			initTitle();
			handler.sendEmptyMessage(8);
		}
		//应用通知提示
		if ("ONCON_NOTI_DIALOG".equals(action)) {
			if(appAdapter!=null)
				appAdapter.refreshData();
		}
	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The right title button scans directly unless NFC is enabled, in which case the popup
		// offers scanning or the NFC page.
		if(v.getId() ==R.id.yxTitle_Right_LL_RLRight){
			//扫一扫
			if(!AppConstants.nfcEnabled){
				CallDialer.scan(hostActivity);
			}else{
				showScanDialog();
			}
		}
		else if(v.getId() ==R.id.appcentre_org_name_layout){
			// 企业号改变
			EventReporter.report(MyApplication.getInstance(),EventIds.orgChooseEvent,null,null);
			Intent intentOrg = new Intent(hostActivity,
					ChooseOrganizationActivity.class);
			startActivity(intentOrg);
		}
		else if (v.getId() == R.id.yxTitle_Left_LL_RL){//回退按钮
			getActivity().finish();
		}
		else if (v.getId() == R.id.yxTitle_Left_LL_TV){
		}
		else if (v.getId() == R.id.app_add || v.getId() == R.id.add_app){// 添加
			Intent intentAdd = new Intent(hostActivity, WebViewActivity.class);
			intentAdd.putExtra("url", AppConstants.appAddUrl);
			startActivity(intentAdd);
		} else if (v.getId() == R.id.app_manage) {// 管理
			Intent intentManage = new Intent(hostActivity,
					MoreAppByClassActivity.class);
			startActivity(intentManage);
		}
		
	}

	class FragmentHandler extends Handler {
		/**
		 * Holds the fragment weakly; fragment is read from it in handleMessage, while codes 7, 8
		 * and 9 use the outer instance directly.
		 */
		WeakReference<AppCenterNewFragment> fragmentRef;

		FragmentHandler(AppCenterNewFragment fragment) {
			fragmentRef = new WeakReference<AppCenterNewFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			AppCenterNewFragment fragment = fragmentRef.get();
			switch (msg.what) {
			case 1:
				ApiResult audit = (ApiResult) msg.obj;
				try {
					String errcode = audit.getStatus();
					if ("0".equals(errcode)) {
						JSONObject json = (JSONObject) audit.getData();
						if (json != null) {
							// Only audit "2" acts: flag "1" records that the audit passed, and
							// flag "0" opens the enterprise-opening screen when isadmin is "1".
							// JSON errors and a null result are logged by the catch.
							if (json.has("audit") && "2".equals(json.getString("audit"))) {
								if(json.has("flag")){
									if("1".equals(json.getString("flag"))){
										MyApplication.getInstance().preferences.setAuditPassed(true);
									}
									else if("0".equals(json.getString("flag"))){
										if(json.has("isadmin") && "1".equals(json.getString("isadmin"))){
											Intent intent = new Intent(fragment.hostActivity, EnterpriseBusiOpenActivity.class);
											fragment.hostActivity.startActivity(intent);
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					Log.error(AppConstants.LOG_TAG, e.getMessage(), e);
				}
				break;
			case 3:
				fragment.hostActivity
						.toastToMessage(R.string.inexistent_company);
				break;
			case 4:
				// Message 4 is the common "redraw from the cache" request sent by checkUpdate,
				// onNotiAdded, onNotiRemoved and onRefresh.
				fragment.loadData();
				break;
			case 7:
				pullRefreshScrollView.j();
				break;
			case 8:
				// Forced reload: checkUpdate and loadAppClasses fetch from the network and the
				// progress dialog may appear.
				loadCompanyInfo(true);
				break;
			case 9:
				// Sent by fetchPackageInfos after the new package list has been copied in.
				refreshAppGrid();
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume and enter events are reported on every resume, not only on first display.
		visible = true;
		
		EventReporter.report(EventIds.resumeEvent);
		
		EventReporter.report(MyApplication.getInstance(),EventIds.enterEvent,null,null);
	}

	@Override
	public void onPause() {
		super.onPause();
		visible = false;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		visible = !hidden;
		
		
	}

	private void initTitle() {
		pullRefreshScrollView.setVisibility(View.VISIBLE);
		// A title stored under "appstore" overrides the default string; an empty or missing value
		// falls back to R.string.appstore.
		String titleStr = PreferenceHelper.read(hostActivity, "appstore");
		if(TextUtils.isEmpty(titleStr)){
			titleStr = getString(R.string.appstore);
		}
		mTitleView.setYxTitleCenterTxt(titleStr);
		// 隐藏返回按钮
		mTitleView.setLeftViewImgOfLeftLLVisible(false);
	}
	
	private void onCompanyMissing() {
	}

	private void onAppClassesLoaded() {
	}

	@Override
	public void onNotiAdded(String pkg, String content) {
		PersonAppNotiData noti = PersonAppNotiData.parse(pkg, content);
		// A notice whose count equals the stored one is ignored, so repeated identical notices do
		// not redraw; for example, a stored num of 2 and a new num of 2 return here, while 3
		// replaces it and queues a redraw.
		if(notiMap.containsKey(pkg) && notiMap.get(pkg).num == noti.num){
			return;
		}
		notiMap.put(pkg, noti);
		handler.sendEmptyMessage(4);
	}

	@Override
	public void onNotiRemoved(String pkg) {
		// Only a known package triggers a redraw, so removals of untracked packages cost nothing.
		if(notiMap.containsKey(pkg)){
			notiMap.remove(pkg);
			handler.sendEmptyMessage(4);
		}
	}

	@Override
	public void onRefresh() {
		handler.sendEmptyMessage(4);
	}
	
	// Decides between forcing a fetch, showing the cache and refreshing it, or showing the cache
	// only, based on the stored update time for the current company.
	private void checkUpdate(boolean force) {
		if (force) {
			requestAppCenter(true);
		} else {
			String updateTime = MyApplication.getInstance().preferences
					.getAppUpdateTime(companyId);
			// With no stored time, a fetch with progress is made unless the company id is "9999"
			// outside test mode; in that case neither branch runs and nothing is loaded.
			if (StringUtil.isEmpty(updateTime)
					&& !("9999".equals(companyId) && !AppConstants.isTestMode)){
				requestAppCenter(true);
			}else if(!StringUtil.isEmpty(updateTime)){
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = null;
				try {
					date = format.parse(updateTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				long current = System.currentTimeMillis();
				// An unparsable time counts as infinitely old, so it always takes the refetch
				// branch.
				long time = date == null ? Long.MAX_VALUE : current - date.getTime();
				// Data older than one day is shown from the cache
				// first and then refetched without a progress dialog.
				if (time > DateUtils.DAY_IN_MILLIS) {
					// Stale data is drawn from the cache first and packages are loaded, then
					// requestAppCenter(false) refetches without a progress dialog.
					handler.sendEmptyMessage(4);
					fetchPackageInfos();
					visible = false;
					requestAppCenter(false);
				} else {
					// Fresh data (for example, updated 3 hours ago) is only redrawn from the
					// cache; the permission check still runs.
					checkPermission();
					handler.sendEmptyMessage(4);
					fetchPackageInfos();
				}
			}
		}
	}
	
	/**强制获取应用广告，应用分组*/
	private synchronized void requestAppCenter(boolean force) {
		// The dialog appears only for a forced request while the fragment is the one the user
		// sees.
		if(force && getUserVisibleHint()){
			showProgressDialog(R.string.wait,true);
		}
		AppDataRefresher.refresh();
		checkPermission();
	}

	/**
	 * 获取应用类别列表
	 */
	public void loadAppClasses(boolean force) {
		// Same one-day rule as checkUpdate, but keyed on the class update time stored in the app
		// database; fresh classes are loaded from that database without a request.
		if (force) {
			fetchAppClasses();
		} else {
			String updateTime = appDbHelper
					.findAppClassUpdateTime();
			if (StringUtil.isEmpty(updateTime)) {
				fetchAppClasses();
			} else if (!StringUtil.isEmpty(updateTime)) {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = null;
				try {
					date = format.parse(updateTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				long current = System.currentTimeMillis();
				long time = date == null ? Long.MAX_VALUE : current - date.getTime();
				if (time > DateUtils.DAY_IN_MILLIS) {
					fetchAppClasses();
				} else {
					// 应用分类
					appClasses.clear();
					appClasses.addAll(appDbHelper
							.findAppClass());
					onAppClassesLoaded();
				}
			}
		}
	}
	// 强制刷新应用分类
	private void fetchAppClasses() {
		// When class fetching is disabled, appClasses keep whatever they last held and no message
		// is sent.
		if(!AppConstants.enableAppClassFetch)
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The flag is tested and set inside the worker thread, after the thread has
					// started.
					if (loadingFlag) {
						return;
					}
					loadingFlag = true;
					ApiUrls appClassApi = new ApiUrls(hostActivity);
					ApiResult ar = appClassApi.requestAppClasses();
					// Only status "0" is handled; a non-empty result replaces appClasses and
					// writes each class to the database, while an empty one leaves both unchanged.
					if ("0".equals(ar.getStatus())) {
						try {
							if (ar.getData() != null
									&& ((ArrayList<Object>) ar.getData()).size() > 0) {
								// 应用分类
								appClasses.clear();
								appClasses
										.addAll((ArrayList<AppClassData>) ar
												.getData());
								// 数据保存至数据库
								for (AppClassData tempAppCsData : appClasses) {

									appDbHelper
											.addAppClass(tempAppCsData);
								}
							}
						} catch (Exception e) {
							Log.error(AppConstants.LOG_TAG, e.getMessage(),
									e);
						} finally {
							// Reached for every status-"0" reply, even an empty or failed parse,
							// so ActionHandler code 1 always follows a successful request.
							if (actionHandler != null)
								actionHandler.obtainMessage(1)
										.sendToTarget();
						}
					}
				} catch (Exception e) {
					Log.error(AppConstants.LOG_TAG, e.getMessage(), e);
				} finally {
					// Cleared in every outcome, including exceptions, so a failed request does not
					// block later fetches.
					loadingFlag = false;
				}
			}
		}).start();
	}
	
	// The current package-loading thread; a new one is started only when none exists or the last
	// one has TERMINATED.
	private Thread loadThread;
	private void fetchPackageInfos() {
		// 加载已安装应用，正在加载过程中不能再次触发
		if (loadThread == null || loadThread.getState() == Thread.State.TERMINATED) {
			// Package lookup runs off the UI thread; the result is copied into a new list before
			// it is handed over.
			loadThread = new Thread() {
				public void run() {
					try {
						final List<PackageInfo> installed = new ArrayList<PackageInfo>(
								appDataHelper.getInstalledPackages2());
						// post and sendEmptyMessage go through the same handler queue in order, so
						// packageInfos is replaced before message 9 redraws the grid.
						handler.post(new Runnable() {
							@Override
							public void run() {
								packageInfos.clear();
								packageInfos.addAll(installed);
							}
						});
						handler.sendEmptyMessage(9);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			loadThread.start();
		}
	}
	
	// Created on the fragment's construction thread like FragmentHandler; receives package-change
	// codes from the broadcast receiver and code 1 from fetchAppClasses.
	class ActionHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				onAppClassesLoaded();
				break;
			case 6:
			case 7:
				fetchPackageInfos();
				break;
			case 2:
			case 3:
				onCompanyMissing();
				break;
			default:
				break;
			}
		}

	}
	
	// Hides the app-class bar first, so it stays hidden unless the server answers status "0" with
	// permissioned "true"; with notice fetching disabled it is never shown again.
	private void checkPermission(){
		if (rootView != null && rootView.findViewById(R.id.app_class_layout) != null)
			rootView.findViewById(R.id.app_class_layout).setVisibility(View.GONE);
		if(!AppConstants.enableNotiFetch)
			return;
		new Thread() {
			public void run() {
				try {
					// The query runs on a new thread; any failure there, including a detached
					// activity, is caught and logged as a warning.
					final ApiResult result = new SimpleApiService(getActivity()).queryPermission(
							getActivity().getPackageName(),
							MyApplication.getInstance().preferences.getCompanyId());
					// View changes are moved back to the UI thread; errors while reading the JSON
					// there are ignored and leave the bar hidden.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								if ("0".equals(result.getStatus())) {
									JSONObject json = (JSONObject) result.getData();
									if (json.has("permissioned")
											&& !json.isNull("permissioned")) {
										if ("true".equals(json.getString("permissioned"))) {
											rootView.findViewById(R.id.app_class_layout)
													.setVisibility(View.VISIBLE);
										}
									}
								}
							} catch (Exception e) {
							}
						}
					});
				} catch (Throwable e) {
					Log.warn(AppConstants.LOG_TAG, e.getMessage());
				}
			};
		}.start();
	}
	
}
