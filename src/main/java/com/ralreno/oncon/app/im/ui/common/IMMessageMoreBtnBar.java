/*
 * Builds and runs the "more" panel under a chat input bar: a paged grid of action buttons with one
 * dot per page that marks the current page. bind picks the button set from the thread type and
 * room type. It uses server-configured BizFuncData entries looked up by biz code when any exist,
 * and a fixed local icon list otherwise. It then fills pageViews and pointerLayout eight items per
 * page and hands the pages to the ViewPager. Each tap opens an activity for result on the hosting
 * Activity, or calls the SIP presenter, or opens a web app.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralreno.camera.CameraIMActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.LocInfoActivity;
import com.ralreno.oncon.activity.SnapPicImageActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.appcenter.WebAppActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.activity.transfer.TransferPersonActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.app.im.ui.FileSelectActivity;
import com.ralreno.oncon.app.luckypacket.LuckyPacketGroupActivity;
import com.ralreno.oncon.app.luckypacket.LuckyPacketPersonActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.BizFuncData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.MsgMoreFuncHelper;

import java.util.ArrayList;

import unnamed.AlbumSelectionHolder;
import unnamed.AppCenterManager;
import unnamed.AppConstants;
import unnamed.CallDialer;
import unnamed.ContactManager2;
import unnamed.FuncController;
import unnamed.FuncGridAdapter;
import unnamed.FuncItem;
import unnamed.InputMethodHelper;
import unnamed.LoadingDialog;
import unnamed.PageAdapter;
import unnamed.PermissionCallback;
import unnamed.SearchPresenterStub;
import unnamed.StringUtil;
import unnamed.ThreadTypeHolder;

public class IMMessageMoreBtnBar extends FrameLayout {
	
	ViewPager viewPager;
	/**
	 * Holds one ImageView dot per page, in page order; onPageSelected indexes its children by page
	 * position.
	 */
	LinearLayout pointerLayout;
	/**
	 * One GridView per page, built by buildIconPages or buildFuncPages and wrapped in a
	 * PageAdapter by bind.
	 */
	ArrayList<View> pageViews = new ArrayList<View>();
	/**
	 * Number of pages, a ceiling of item count over eight; the build loops and the dot loop in
	 * onPageSelected both run to it.
	 */
	int pageCount;
	/**
	 * Parallel to labelIds: the icon at index k goes with the label at index k. The load methods
	 * and the BATCH branch of bind replace both arrays together.
	 */
	Integer[] iconIds = {R.drawable.btn_im_image,R.drawable.btn_im_photo,R.drawable.btn_im_sip,
			R.drawable.btn_im_location, R.drawable.btn_im_file, R.drawable.btn_im_intercom};
	Integer[] labelIds = {R.string.im_photo, R.string.im_camera, R.string.im_videophone,
			R.string.location, R.string.file_msg, R.string.im_intercom};
	EditText inputView;
	IMMessageInputBar inputBar;
	
	/**
	 * Chooses the page builder in bind: true leads to buildFuncPages over bizFuncs, false to
	 * buildIconPages over iconIds. The local-list loaders set it back to false.
	 */
	boolean isGroup = false;
	String groupId, contactName;
	ThreadTypeHolder.ThreadKind threadType;
	
	FuncController funcController;
	SearchPresenterStub sipController;
	
	LoadingDialog progressDialog;
	FuncItem gridItem;
	int horizontalPadding, verticalPadding;
	String roomType;
	MsgMoreFuncHelper funcHelper;
	ArrayList<BizFuncData> bizFuncs;
	private AppCenterManager mediaHelper;
	
	public IMMessageMoreBtnBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IMMessageMoreBtnBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public IMMessageMoreBtnBar(Context context) {
		super(context);
		init();
	}
	
	/**
	 * The context is cast to BaseActivity here and to Activity elsewhere, so the view must be
	 * created inside a BaseActivity. Otherwise the cast throws.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.app_im_message_morebtnbar, this);
		this.setBackgroundColor(getResources().getColor(R.color.im_bg_inputbar));
		viewPager = (ViewPager) this.findViewById(R.id.vPager);
		pointerLayout = (LinearLayout) this.findViewById(R.id.vPager_pointer);
		progressDialog = new LoadingDialog(getContext());
		funcController = new FuncController((BaseActivity)getContext());
		
		funcHelper = new MsgMoreFuncHelper(AccountData.getInstance().getUsername());
		mediaHelper = new AppCenterManager(MyApplication.getInstance());
		setupPager();
	}

	/**
	 * Hides the soft keyboard on inputView before making the panel visible, then notifies the
	 * visibility listener.
	 */
	public void show2(){
		if(MyApplication.getInstance().preferences.getKeyboardHeight() <= 0){
			int keyboardStatus = InputMethodHelper.keyboardStatus;
		}
		InputMethodHelper.hideSoftInput((Activity)getContext(), inputView);
		this.setVisibility(View.VISIBLE);
		if (visibilityListener != null) {
			visibilityListener.onMoreBarShown();
		}
	}
	
	/**
	 * Does nothing unless isShown() is true, meaning the view and all its ancestors are visible. A
	 * hidden parent therefore skips both the keyboard reset and the listener callback.
	 */
	public void hide(boolean resetKeyboard) {
		if (this.isShown()) {
			this.setVisibility(View.GONE);
			if (resetKeyboard)
				InputMethodHelper.showSoftInput((Activity)getContext(),inputView, false);
			if (visibilityListener != null) {
				visibilityListener.onMoreBarHidden();
			}
		}
	}
	
	/**
	 * Centres the grid horizontally: with a 1080 px screen and a 960 px grid width, each side gets
	 * (1080 - 960) / 2 = 60 px of padding.
	 */
	private void setupPager() {
		horizontalPadding = (BaseActivity.screenWidth-getResources().getDimensionPixelSize(R.dimen.msg_more_gv_width))/2;
		verticalPadding = getResources().getDimensionPixelSize(R.dimen.msg_more_gv_padding_top);
		viewPager.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0);
	}
	/**
	 * Gives the dot at the selected position the selected drawable and every other dot the normal
	 * one. It relies on pointerLayout holding exactly pageCount ImageViews.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < pageCount; i++) {
				if (position == i) {
					((ImageView)pointerLayout.getChildAt(i)).setImageResource(R.drawable.app_im_msg_more_pointers_s_bg);
				} else {
					((ImageView)pointerLayout.getChildAt(i)).setImageResource(R.drawable.app_im_msg_more_pointers_n_bg);
				}
			}
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};
	
	public void setInputView(EditText v) {
		inputView = v;
	}
	
	public void setInputBar(IMMessageInputBar inputBar) {
		this.inputBar = inputBar;
	}
	
	/**
	 * Stores the thread context, fills the page model and installs the pager. pageViews and the
	 * dots are only appended to and never cleared here, so each further call adds another set of
	 * pages.
	 */
	public void bind(ThreadTypeHolder.ThreadKind t, String threadId, String contactName, boolean isMC, String roomType) {
		threadType = t;
		groupId = threadId;
		this.contactName = contactName;
		this.roomType = roomType;
		//初始化底部栏
		if (SIXmppThreadInfo.Type.GROUP.ordinal() == t.ordinal()) {
			// A group thread with no room type falls straight to the fixed local group list.
			if (!TextUtils.isEmpty(roomType)) {
				isGroup = true;
				// Each of the three known room types maps to its own biz code. Any other room type
				// uses the fixed local group list.
				if (roomType.equals(SIXmppGroupInfo.roomType_1)) {
					setNetGroupBtnIfExist("100");
				} else if (roomType.equals(SIXmppGroupInfo.roomType_2)) {
					setNetGroupBtnIfExist("200");
				} else if (roomType.equals(SIXmppGroupInfo.roomType_3)) {
					setNetGroupBtnIfExist("300");
				} else {
					loadGroupFuncs();
				}
			} else {
				loadGroupFuncs();
			}
		} else if(SIXmppThreadInfo.Type.BATCH.ordinal() == t.ordinal()) {
			// Batch threads always get the same three local buttons: image, location and file.
			isGroup = false;
			ArrayList<Integer> icons = new ArrayList<Integer>();
			ArrayList<Integer> labels = new ArrayList<Integer>();
			icons.add(R.drawable.btn_im_image);
			labels.add(R.string.im_photo);
			icons.add(R.drawable.btn_im_location);
			labels.add(R.string.location);
			icons.add(R.drawable.btn_im_file);
			labels.add(R.string.file_msg);
			iconIds = new Integer[icons.size()];
			icons.toArray(iconIds);
			labelIds = new Integer[labels.size()];
			labels.toArray(labelIds);
			// Three icons give 3 / 8 = 0 plus 1 for the remainder, so one page.
			pageCount = iconIds.length / 8 + (iconIds.length % 8 > 0 ? 1 : 0);
		}
		else {  //单聊
			isGroup = true;
			// Starts with true so buildFuncPages runs if biz code "700" returns entries.
			// loadP2PFuncs resets it to false when none come back.
			setNetP2PBtnIfExist("700");
		}
		//生成vPager
		if(isGroup)
			buildFuncPages();
		else
			buildIconPages();
		//加载菜单项
		viewPager.setAdapter(new PageAdapter(pageViews));
		// Page 0 matches the dot that the build methods mark as selected for i == 0.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}
	
	
	/**
	 * Keeps the biz entries for the given code and sizes the pages from them. With a null or empty
	 * result it switches to the fixed local group list, which also clears isGroup.
	 */
	private void setNetGroupBtnIfExist(String type) {
		this.bizFuncs = funcHelper.findAllByBizCode(type);
		if(this.bizFuncs != null && this.bizFuncs.size() > 0) {
			pageCount = this.bizFuncs.size() / 8 + (this.bizFuncs.size() % 8 > 0 ? 1 : 0);
		}else {
			loadGroupFuncs();
		}
	}
	
	/**
	 * Same as setNetGroupBtnIfExist but falls back to the local one-to-one list.
	 */
	private void setNetP2PBtnIfExist(String type) {
		this.bizFuncs = funcHelper.findAllByBizCode(type);
		if(this.bizFuncs != null && this.bizFuncs.size() > 0) {
			pageCount = this.bizFuncs.size() / 8 + (this.bizFuncs.size() % 8 > 0 ? 1 : 0);
		}else {
			loadP2PFuncs();
		}
	}
	
	/**
	 * Slices iconIds and labelIds into pages of eight, builds one grid and one dot per page, and
	 * wires each grid to barItemClickListener.
	 */
	private void buildIconPages() {
		int pageItemCount = 8;
		for (int i = 0; i < pageCount; i++) {
			// The last page takes the remainder. With 11 icons, page 1 has 2 * 8 = 16 > 11, so
			// length = 11 - 8 = 3.
			int length = ((i + 1) * pageItemCount) > iconIds.length ? (iconIds.length-i*pageItemCount):pageItemCount;
			ArrayList<FuncItem> items = new ArrayList<FuncItem>();
			for (int j = 0; j < length; j++) {
				gridItem = new FuncItem();
				gridItem.setIconRes(iconIds[i*pageItemCount+j]);
				gridItem.setLabelRes(labelIds[i*pageItemCount+j]);
				// The camera and intercom buttons are kept only when their show flags are set. A
				// page can therefore hold fewer items than its slice. Taps still resolve correctly
				// because barItemClickListener matches by item id, not by position.
				if(gridItem.getIconRes() == R.drawable.btn_im_photo){
					if(AppConstants.SHOW_IM_CAMERA)
						items.add(gridItem);
				}else if(gridItem.getIconRes() == R.drawable.btn_im_intercom){
					if(AppConstants.SHOW_IM_INTERCOM)
						items.add(gridItem);
				}else{
					items.add(gridItem);
				}
			}
			GridView gv = new GridView(getContext());
			FuncGridAdapter adapter = new FuncGridAdapter(getContext(), items,false);
			gv.setAdapter(adapter);
			gv.setOnItemClickListener(barItemClickListener);
			gv.setCacheColorHint(0);
			gv.setSelector(new ColorDrawable(0));
			// Four columns with eight items per page give at most two rows.
			gv.setNumColumns(4);
			gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gv.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.msg_more_gv_vertical_spacing_height));
			gv.setVerticalFadingEdgeEnabled(false);
			pageViews.add(gv);
			//pointer
			ImageView iv = new ImageView(getContext());
			int pointerWidth = getResources().getDimensionPixelSize(R.dimen.msg_more_gv_pointer_item_w);
			// Only the first page's dot starts selected, and it has no left margin. Later dots are
			// spaced by the marginleft dimension.
			if(i == 0){
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(pointerWidth, pointerWidth);
				iv.setLayoutParams(llp);
				iv.setImageResource(R.drawable.app_im_msg_more_pointers_s_bg);
			}else{
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(pointerWidth, pointerWidth);
				llp.leftMargin = getResources().getDimensionPixelSize(R.dimen.msg_more_gv_pointer_item_marginleft);
				iv.setLayoutParams(llp);
				iv.setImageResource(R.drawable.app_im_msg_more_pointers_n_bg);
			}
			pointerLayout.addView(iv);
		}
	}
	
	/**
	 * Builds the pages from bizFuncs using logo and title instead of resource ids. A null or empty
	 * list builds no pages and no dots.
	 */
	private void buildFuncPages() {
		
		if (bizFuncs != null && bizFuncs.size() > 0) {
		int pageItemCount = 8,length;
			for (int i = 0; i < pageCount; i++) {
				if((i+1)*pageItemCount>bizFuncs.size()){
					length = bizFuncs.size() - i*pageItemCount;
				}else {
					length = pageItemCount;
				}
				ArrayList<FuncItem> items = new ArrayList<FuncItem>();
				for (int j = 0; j < length; j++) {
					gridItem = new FuncItem();
					// Items keep bizFuncs order in strict slices of eight. funcItemClickListener
					// depends on this to rebuild the index from page and position.
					BizFuncData b = bizFuncs.get(i*pageItemCount+j);
					gridItem.logo = b.app_logo;
					gridItem.title = b.app_name;
					items.add(gridItem);
				}
				GridView gv = new GridView(getContext());
				FuncGridAdapter adapter = new FuncGridAdapter(getContext(), items, true);
				gv.setAdapter(adapter);
				// Uses the biz listener, which looks entries up by position, unlike the icon
				// grids.
				gv.setOnItemClickListener(funcItemClickListener);
				gv.setCacheColorHint(0);
				gv.setSelector(new ColorDrawable(0));
				gv.setNumColumns(4);
				gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				gv.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.msg_more_gv_vertical_spacing_height));
				gv.setVerticalFadingEdgeEnabled(false);
				pageViews.add(gv);
				// pointer
				ImageView iv = new ImageView(getContext());
				int pointerWidth = getResources().getDimensionPixelSize(R.dimen.msg_more_gv_pointer_item_w);
				if(i == 0){
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(pointerWidth, pointerWidth);
					iv.setLayoutParams(llp);
					iv.setImageResource(R.drawable.app_im_msg_more_pointers_s_bg);;
				}else{
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(pointerWidth, pointerWidth);
					llp.leftMargin = getResources().getDimensionPixelSize(R.dimen.msg_more_gv_pointer_item_marginleft);
					iv.setLayoutParams(llp);
					iv.setImageResource(R.drawable.app_im_msg_more_pointers_n_bg);
				}
				pointerLayout.addView(iv);
			}
		}
	}
	/**
	 * Fixed group list: image, camera, location and file. Intercom and video conference are added
	 * when video calls are enabled, giving 4 or 6 buttons on one page.
	 */
	private void loadGroupFuncs() {
		//本地固定菜单 
		isGroup = false;
		ArrayList<Integer> icons = new ArrayList<Integer>();
		ArrayList<Integer> labels = new ArrayList<Integer>();
		icons.add(R.drawable.btn_im_image);
		labels.add(R.string.im_photo);
		icons.add(R.drawable.btn_im_photo);
		labels.add(R.string.im_camera);
		icons.add(R.drawable.btn_im_location);
		labels.add(R.string.location);
		icons.add(R.drawable.btn_im_file);
		labels.add(R.string.file_msg);
		if (AppConstants.ENABLE_VIDEO_CALL) {
			icons.add(R.drawable.btn_im_intercom);
			labels.add(R.string.im_intercom);
			icons.add(R.drawable.btn_im_video_conf);
			labels.add(R.string.im_video_conf);
		}
		iconIds = new Integer[icons.size()];
		icons.toArray(iconIds);
		labelIds = new Integer[labels.size()];
		labels.toArray(labelIds);
		pageCount = iconIds.length / 8 + (iconIds.length % 8 > 0 ? 1 : 0);
	}
	
	/**
	 * Fixed one-to-one list. Video phone and intercom depend on the video-call flag, and the lucky
	 * packet and transfer buttons each depend on their own flag. There are 4 to 8 buttons, so
	 * always one page.
	 */
	private void loadP2PFuncs() {
		//本地固定菜单
		isGroup = false;
		ArrayList<Integer> icons = new ArrayList<Integer>();
		ArrayList<Integer> labels = new ArrayList<Integer>();
		icons.add(R.drawable.btn_im_image);
		labels.add(R.string.im_photo);
		icons.add(R.drawable.btn_im_photo);
		labels.add(R.string.im_camera);
		if (AppConstants.ENABLE_VIDEO_CALL) {
			icons.add(R.drawable.btn_im_sip);
			labels.add(R.string.im_videophone);
		}
		icons.add(R.drawable.btn_im_location);
		labels.add(R.string.location);
		icons.add(R.drawable.btn_im_file);
		labels.add(R.string.file_msg);
		if (AppConstants.ENABLE_VIDEO_CALL) {
			icons.add(R.drawable.btn_im_intercom);
			labels.add(R.string.im_intercom);
		}
		if(AppConstants.ENABLE_LUCKY_PACKET){
			icons.add(R.drawable.btn_im_luckypacket);
			labels.add(R.string.im_luckypacket);
		}
		if (AppConstants.ENABLE_TRANSFER) {
			icons.add(R.drawable.btn_im_transfer);
			labels.add(R.string.transfer);
		}

		iconIds = new Integer[icons.size()];
		icons.toArray(iconIds);
		labelIds = new Integer[labels.size()];
		labels.toArray(labelIds);
		pageCount = iconIds.length / 8 + (iconIds.length % 8 > 0 ? 1 : 0);
	}
    /**
     * Maps a tapped biz grid cell back to its BizFuncData and switches on its appid. Known ids
     * open a built-in action; any other id opens the entry as a web app.
     */
    private AdapterView.OnItemClickListener funcItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            int pageIndex = viewPager.getCurrentItem();
            // Pages hold eight entries each, so position 2 on page 1 gives index 1 * 8 + 2 = 10.
            int index = pageIndex*8+arg2;
            switch(bizFuncs.get(index).appid){
                case "yx_appid2019031110062739702":
                    // Group threads open the group lucky packet screen with request code 200200.
                    // Others open the personal one with 200300, which the transfer screen also
                    // uses.
                    if (SIXmppThreadInfo.Type.GROUP.ordinal() == threadType.ordinal()) { // 群聊发红包
                        Intent i5 = new Intent(getContext(), LuckyPacketGroupActivity.class);
                        i5.putExtra("data", groupId);
                        ((Activity)getContext()).startActivityForResult(i5, 200200);
                    }else { //点对点发红包
                        Intent i5 = new Intent(getContext(), LuckyPacketPersonActivity.class);
                        i5.putExtra("data", groupId);
                        ((Activity)getContext()).startActivityForResult(i5, 200300);
                    }
                    break;
                case "yx_appid2019031110070144502":
                    // In a group thread this button returns without opening anything.
                    if(SIXmppThreadInfo.Type.GROUP.ordinal() == threadType.ordinal()) { //群聊不能转账
                        return;
                    }
                    Intent i6 = new Intent(getContext(), TransferPersonActivity.class);
                    i6.putExtra("data", groupId);
                    ((Activity)getContext()).startActivityForResult(i6, 200300);
                    break;
                case "yx_appid0729154707":
                    funcController.start();
                    break;
                case "yx_appid2019031109554495802":
                    openSpace();
                    break;
                case "yx_appid0729154703":
                    sipController.startVideoConf(contactName, groupId);
                    break;
                case "yx_appid2019031216444715002":
                    sipController.startSipCall(contactName, groupId);
                    break;
                case "yx_appid0729154704":
                    Intent i7 = new Intent(getContext(), LocInfoActivity.class);
                    ((Activity)getContext()).startActivityForResult(i7, 10086);
                    break;
                case "yx_appid0729154705":
                    Intent i2 = new Intent(getContext(), FileSelectActivity.class);
                    ((Activity)getContext()).startActivityForResult(i2, 100200);

                    break;
                case "yx_appid0729154706":
                    sipController.startIntercom(contactName, groupId, threadType);
                    break;
                case "yx_appid0729154701":
                    // Clears the shared static album selection before opening the picker for
                    // images and video, with its in-picker camera turned off.
                    AlbumSelectionHolder.reset();
                    AlbumSelectionHolder.selectedItems.clear();
                    AlbumSelectionHolder.currentAlbum = "";
                    Intent intent = new Intent(getContext(), FriendCicleSelectImageActivity.class);
                    intent.putExtra("channel", "im");
                    intent.putExtra("showCamera", false);
                    intent.putExtra("canSelectImageAndVideo", true);
                    ((Activity) getContext()).startActivityForResult(intent, 200100);
                    break;
                case "yx_appid0729154702":
                    // The camera screen opens only after both camera and audio permissions are
                    // granted. A denial does nothing.
                    CallDialer.requestPermissions(new PermissionCallback() {
                        @Override
                        public void onPermissionGranted(String[] grantedPermissions) {
                            Intent i1 = new Intent(getContext(), CameraIMActivity.class);
                            ((Activity) getContext()).startActivityForResult(i1, 200102);
                        }
                        @Override
                        public void onDenied(String[] deniedPermissions) {}
                    }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                    break;
                case "yx_appid0729154708":
                    Intent i1 = new Intent(getContext(), SnapPicImageActivity.class);
                    ((Activity) getContext()).startActivityForResult(i1, 100100);
                    break;
                default:
                    // Converts the entry with toPersonApp and opens it in WebAppActivity.
                    openBizFunc(bizFuncs.get(index));
                    break;
            }
        }
    };
    
    /**
     * Handles taps on the local icon grids. It treats the adapter's item id as the drawable
     * resource id of the tapped icon and dispatches on it.
     */
    private AdapterView.OnItemClickListener barItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // Matching on the id keeps dispatch correct even when filtered icons shift grid
            // positions.
            int resId = (int)arg3;
            if (resId == R.drawable.btn_im_image) { // 图片
                AlbumSelectionHolder.reset();
                AlbumSelectionHolder.selectedItems.clear();
                AlbumSelectionHolder.currentAlbum = "";
                Intent intent = new Intent(getContext(), FriendCicleSelectImageActivity.class);
                intent.putExtra("channel", "im");
                intent.putExtra("showCamera", false);
                intent.putExtra("canSelectImageAndVideo", true);
                ((Activity) getContext()).startActivityForResult(intent, 200100);

            } else if (resId == R.drawable.btn_im_photo) { // 拍摄
                CallDialer.requestPermissions(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String[] grantedPermissions) {
                        Intent i1 = new Intent(getContext(), CameraIMActivity.class);
                        ((Activity) getContext()).startActivityForResult(i1, 200102);
                    }

                    @Override
                    public void onDenied(String[] deniedPermissions) {
                    }
                }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            }
            else if (resId == R.drawable.btn_im_location) {//位置
                Intent i = new Intent(getContext(), LocInfoActivity.class);
                ((Activity) getContext()).startActivityForResult(i, 10086);
            } else if(resId == R.drawable.btn_im_face){
				// Needs setInputBar to have been called first. It hides the panel directly rather
				// than through hide, so the visibility listener is not notified.
				inputBar.facePanel.setVisibility(View.VISIBLE);
				setVisibility(View.GONE);
				inputBar.facePanel.refresh();
			} else if (resId == R.drawable.btn_im_intercom) {// 对讲
                sipController.startIntercom(contactName, groupId, threadType);
            } else if (resId == R.drawable.btn_im_video_conf) {// 视频
                sipController.startVideoConf(contactName, groupId);
            } else if (resId == R.drawable.btn_im_file) {// 传文件
                Intent intent = new Intent(getContext(), FileSelectActivity.class);
                ((Activity) getContext()).startActivityForResult(intent, 100200);
            }
            else if (resId == R.drawable.btn_im_sip) {
                sipController.startSipCall(contactName, groupId);
            } else if (resId == R.drawable.btn_im_blog) {
                openSpace();
            } else if (resId == R.drawable.btn_im_luckypacket) {
                // Same group versus one-to-one split and request codes as the lucky packet case in
                // funcItemClickListener.
                if (SIXmppThreadInfo.Type.GROUP.ordinal() == threadType.ordinal()) { // 群聊发红包
                    Intent i5 = new Intent(getContext(), LuckyPacketGroupActivity.class);
                    i5.putExtra("data", groupId);
                    ((Activity)getContext()).startActivityForResult(i5, 200200);
                }else { //点对点发红包
                    Intent i5 = new Intent(getContext(), LuckyPacketPersonActivity.class);
                    i5.putExtra("data", groupId);
                    ((Activity)getContext()).startActivityForResult(i5, 200300);
                }
            }
			else if (resId == R.drawable.btn_im_transfer) {
                // In a group thread this button returns without opening anything, as on the biz
                // path.
                if(SIXmppThreadInfo.Type.GROUP.ordinal() == threadType.ordinal()) { //群聊不能转账
                    return;
                }
                Intent i6 = new Intent(getContext(), TransferPersonActivity.class);
                i6.putExtra("data", groupId);
                ((Activity) getContext()).startActivityForResult(i6, 200300);
            }
        }
    };

	/**
	 * Opens the current group's space page in a WebViewActivity with sId=newtopic appended. If the
	 * group has no space URL, it shows a long toast instead.
	 */
	private void openSpace() {
		String mspaceUrl = ContactManager2.getInstance().getGroup(this.groupId).mspaceUrl;
		if (!StringUtil.isEmpty(mspaceUrl)) {
			Intent i0 = new Intent(getContext(), WebViewActivity.class);
			i0.putExtra("title", getContext().getString(R.string.cicle_space));
			// A URL with a query after its first character, such as "page?a=1", gets
			// "&sId=newtopic". One without a "?", or with "?" only at index 0, gets
			// "?sId=newtopic".
			if (mspaceUrl.indexOf("?") > 0)
				i0.putExtra("url", mspaceUrl + "&sId=newtopic");
			else
				i0.putExtra("url", mspaceUrl + "?sId=newtopic");
			getContext().startActivity(i0);
		} else {
			Toast.makeText(getContext(),
					R.string.cicle_space_open_fail,
					Toast.LENGTH_LONG).show();
		}
	}

	
	/**
	 * 打开业务
	 */
	private void openBizFunc(BizFuncData b) {
		// Passes the converted app object and the entry's name as the title. It starts a plain
		// activity, not one for result.
		Intent i = new Intent(getContext(), WebAppActivity.class);
		PersonAppData p = toPersonApp(b);
		i.putExtra("title", b.app_name);
		i.putExtra("app", p);
		getContext().startActivity(i);
	}

	
	/**
	 * 转换成应用对象
	 */
	private PersonAppData toPersonApp(BizFuncData b) {
		// Copies each BizFuncData field to its PersonAppData counterpart and adds the groupId of
		// the bound thread.
		PersonAppData p = new PersonAppData();
		p.app_id = b.appid;
		p.app_name = b.app_name;
		p.app_type = b.app_type;
		p.platform = b.platform;
		p.app_install_url = b.install_url;
		p.app_load_url = b.load_url;
		p.app_transact_key = b.transact_key;
		p.app_logo_url = b.app_logo;
		p.app_packagename = b.packagename;
		p.app_version = b.app_version;
		p.groupId = this.groupId;
		return p;
	}

	
	/**
	 * 信息处理
	 */
	public class MoreBtnBarHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// What 301 closes the loading dialog only if it is showing. What 1000 replaces the
			// input text with msg.obj, which must be a String or the cast throws.
			switch (msg.what) {
			case 301:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				break;
			case 1000:
				String info = (String) msg.obj;
				inputView.setText(info);
				break;
			}
		}
	}
	
	/**
	 * Created at construction with the no-argument Handler constructor, so it runs on the Looper
	 * of the thread that built this view.
	 */
	public MoreBtnBarHandler handler = new MoreBtnBarHandler();
	

	/**
	 * Called by show2 when the panel appears and by hide when it actually goes from shown to gone.
	 */
	public interface MoreBtnBarVisibilityListener {
		void onMoreBarShown();
		void onMoreBarHidden();
	}
	private MoreBtnBarVisibilityListener visibilityListener;
	public void setMoreBtnBarVisibilityChangeListener(MoreBtnBarVisibilityListener listener) {
		visibilityListener = listener;
	}
	public void setName(String name) {
		contactName = name;
	}
	/**
	 * The presenter set here is used for the SIP call, video conference and intercom buttons on
	 * both click paths, so it must be set before those taps.
	 */
	public void setSIPController(SearchPresenterStub presenter) {
		sipController = presenter;
	}
}
