/*
 * Shows a group's owners and members in a searchable list with a letter index, backed by
 * MemberMngAdapter. onCreate resolves the groupId extra to GroupData and calls loadMembers, which
 * rebuilds owner and member rows on a plain thread and then calls searchMembers on the UI thread.
 * searchMembers filters those rows on another thread and returns to the UI thread to refill
 * displayedItems and refresh the adapter and side index. Both worker threads lock ownerItems,
 * which guards the two row lists together. A friend-change broadcast repeats the load, and the
 * index overlay added to the window is removed in onDestroy.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.SearchBar;
import com.ralreno.oncon.widget.SideIndexBar;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AppConstants;
import unnamed.BroadcastHelper;
import unnamed.ContactManager2;
import unnamed.ContactNameResolver;
import unnamed.GroupData;
import unnamed.MemberMngAdapter;
import unnamed.NavigationBarUtil;
import unnamed.PinyinComparator2;
import unnamed.PinyinUtil;
import unnamed.StringUtil;

public class IMGroupMemMngActivity extends BaseActivity implements
		SideIndexBar.IndexChangeListener {
	TextView overlayView;
	Handler handler;
	HideOverlayRunnable hideOverlayRunnable;
	OnNotiReceiver notiReceiver;

	MemberMngAdapter adapter;
	ListView listView;
	SideIndexBar sideIndexBar;
	private SearchBar searchBar;

	private String groupId;
	private GroupData group;
	private ContactNameResolver nameHelper;

	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, and only from the
	 * UI thread.
	 */
	ArrayList<String[]> displayedItems = new ArrayList<String[]>();
	ArrayList<String> selectedIds = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initLayout();
		initViews();

		Intent intent = getIntent();
		groupId = intent.getStringExtra("groupId");
		// Must be set before loadMembers, whose thread reads group.owners and group.members.
		group = ContactManager2.getInstance().getGroup(groupId);

		loadMembers();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastHelper.unregisterReceiver(this, notiReceiver);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		try {
			wm.removeViewImmediate(overlayView);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void initLayout() {
		setContentView(R.layout.app_im_group_mem_mng);
	}

	public void initData() {
		nameHelper = ContactManager2.getInstance().getNameResolver();
		handler = new Handler();
		hideOverlayRunnable = new HideOverlayRunnable();
	}

	public void initViews() {
		listView = ((ListView) findViewById(R.id.friend_LV));
		sideIndexBar = (SideIndexBar) findViewById(R.id.friend_MLLV);
		sideIndexBar.setNavigationBarHeight(NavigationBarUtil
			.getNavigationBarHeight(this));
		searchBar = (SearchBar) findViewById(R.id.search_bar);
		searchBar.searchEdit.setHint(R.string.search_memo2);

		// overlay showing the touched index letter
		overlayView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlayView.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		try {
			wm.addView(overlayView, windowParams);
		} catch (Exception e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
		}
	}

	public void initListeners() {
		sideIndexBar.setIndexChangeListener(this);
		searchBar.searchListener = new SearchBar.SearchListener() {
			@Override
			public void search() {
				searchMembers();
			}

			@Override
			public void clear() {
				clearSearch();
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("ONCON_FRIEND_CHANGED");
		notiReceiver = new OnNotiReceiver();
		notiReceiver.addListener("ONCON_FRIEND_CHANGED", this);
		BroadcastHelper.registerReceiver(this, notiReceiver, filter);

	}

	public void loadMembers() {
		// This dialog is hidden on the UI thread just before searchMembers shows its own for the
		// filtering step.
		showProgressDialog(R.string.wait, false);

		new Thread() {
			@Override
			public void run() {
				try {
					// The lock on ownerItems covers both lists, so a search thread never reads
					// them while they are being cleared and rebuilt.
					synchronized (ownerItems) {
						buildOwnerItems();
						buildMemberItems();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Runs even when building failed, so the dialog still closes and the search shows
				// whatever rows were built.
				IMGroupMemMngActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
						searchMembers();
					}
				});
			}
		}.start();
	}

	private void searchMembers() {
		showProgressDialog(R.string.wait, false);

		// Read on the UI thread before the worker starts, so the worker never touches the
		// EditText.
		final String filterKeyword = searchBar.searchEdit.getText().toString();
		new Thread() {
			@Override
			public void run() {
				ArrayList results = new ArrayList();
				try {
					synchronized (ownerItems) {
					// Empty text keeps every row, owners first; otherwise a row matches when the
					// text appears in its id or display name, so "13" keeps an id containing "13".
					if (TextUtils.isEmpty(filterKeyword)) {
						results.addAll(ownerItems);
						results.addAll(memberItems);
					} else {
						for (String[] mem : ownerItems) {
							if (mem[0].indexOf(filterKeyword) > -1
									|| mem[1].indexOf(filterKeyword) > -1) {
								results.add(mem);
							}
						}
						for (String[] mem : memberItems) {
							if (mem[0].indexOf(filterKeyword) > -1
									|| mem[1].indexOf(filterKeyword) > -1) {
								results.add(mem);
							}
						}
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				IMGroupMemMngActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							displayedItems.clear();
							displayedItems.addAll(results);
							if (adapter == null) {
								adapter = new MemberMngAdapter(
										IMGroupMemMngActivity.this,
										IMGroupMemMngActivity.this.displayedItems,IMGroupMemMngActivity.this.group);
								adapter.setListView(listView);
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							// Index keys come from the adapter after its data changed, so the side
							// bar lists only letters of the shown rows.
							sideIndexBar.setIndexKeys(adapter.getIndexKeys());
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// In finally so the dialog closes even when updating the adapter
							// throws.
							hideProgressDialog();
						}
					}
				});
			}
		}.start();
	}

	private void clearSearch() {
		searchMembers();
	}

	// deal with return
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// clear search
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& !StringUtil.isEmpty(searchBar.searchEdit
					.getText().toString())) {
			// Back first clears a non-empty search; only a press with empty search text reaches
			// the default handling.
			searchBar.searchEdit.setText("");
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			finish();
		}
	}

	@Override
	public void finishNoti(String action){
		super.finishNoti(action);
		if ("ONCON_FRIEND_CHANGED".equals(action)) {
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					loadMembers();
				}});
		}
	}

	private class HideOverlayRunnable implements Runnable {
		@Override
		public void run() {
			overlayView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onIndexChanged(String key, int section) {
		adapter.onIndexSelected(key);
		overlayView.setText(key);
		overlayView.setVisibility(View.VISIBLE);
		handler.removeCallbacks(hideOverlayRunnable);
		// Each new letter cancels the pending hide, so the overlay disappears 1500 ms after the
		// last index change.
		handler.postDelayed(hideOverlayRunnable, 1500);
	}

	ArrayList<String[]> ownerItems = new ArrayList<String[]>();
	ArrayList<String[]> memberItems = new ArrayList<String[]>();

	private void buildOwnerItems() {
		ownerItems.clear();

		ArrayList<String> ids = new ArrayList<String>();
		ids.addAll(group.owners);
		for (String id : ids) {
			String name = nameHelper.getName(id);
			String pinyin = PinyinUtil.getPinyin(name);
			// Owners all share "#", so they form one index section and the filter lists them ahead
			// of the lettered members.
			String letter = "#";

			String[] item = new String[] { id, name, pinyin, letter };
			ownerItems.add(item);
		}
		try {
			Collections.sort(ownerItems, new PinyinComparator2());
		} catch (Exception e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
		}
	}

	private void buildMemberItems() {
		memberItems.clear();

		ArrayList<String> ids = new ArrayList<String>();
		ids.addAll(group.members);
		for (String id : ids) {
			String name = nameHelper.getName(id);
			String pinyin = PinyinUtil.getPinyin(name);
			// The uppercased first pinyin character is the section letter; an empty pinyin throws,
			// which the catch in loadMembers' thread prints.
			String letter = String.valueOf(Character.toUpperCase(pinyin
					.charAt(0)));
			String[] item = new String[] { id, name, pinyin, letter };
			memberItems.add(item);
		}
		try {
			Collections.sort(memberItems, new PinyinComparator2());
		} catch (Exception e) {
			Log.e(AppConstants.LOG_TAG, e.getMessage(), e);
		}
	}

}
