/*
 * Lets the user pick one member of a group and remove that member from the group. onCreate reads
 * the groupId extra and resolves it to GroupData, then LoadMembersTask builds owner and member
 * rows in the background, filters them by the search text and hands the result to a single
 * MemberDelAdapter. Each row is a String array of id, name, pinyin and index letter. Searching
 * reruns only the filter, a friend-change broadcast reruns the full load, and the title's right
 * button starts KickMemberTask for the selected id. A floating overlay added to the window shows
 * the touched index letter and is removed in onDestroy.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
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
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.BroadcastHelper;
import unnamed.ContactManager2;
import unnamed.ContactNameResolver;
import unnamed.GroupData;
import unnamed.MemberDelAdapter;
import unnamed.NavigationBarUtil;
import unnamed.PinyinComparator2;
import unnamed.PinyinUtil;
import unnamed.StringUtil;

public class IMGroupMemDelActivity extends BaseActivity implements
		SideIndexBar.IndexChangeListener {
	TextView overlayView;
	Handler handler;
	HideOverlayRunnable hideOverlayRunnable;
	TitleView titleView;
	OnNotiReceiver notiReceiver;

	MemberDelAdapter adapter;
	ListView listView;
	SideIndexBar sideIndexBar;

	private SearchBar searchBar;

	private String groupId;
	private GroupData group;
	private ContactNameResolver nameHelper;

	/**
	 * Upper bound on selections the delete button accepts; with 1, only one member can be removed
	 * per tap.
	 */
	int maxSelectCount = 1;

	/**
	 * Backing list handed to the adapter; updateAdapter refills it in place so the adapter always
	 * sees the latest rows.
	 */
	ArrayList<String[]> displayedItems = new ArrayList<String[]>();
	/**
	 * Filled by the adapter's selection callback; its size drives the title count and the checks
	 * made before kicking.
	 */
	ArrayList<String> selectedIds = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initLayout();
		initViews();

		// The group must be resolved before loadMembers, because the background build reads
		// group.owners and group.members.
		Intent intent = getIntent();
		groupId = intent.getStringExtra("groupId");
		group = ContactManager2.getInstance().getGroup(groupId);

		loadMembers();
		initListeners();

		// Runs after initViews has set titleView; starts the delete button in its zero-count,
		// disabled-colored state.
		updateTitle(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastHelper.unregisterReceiver(this, notiReceiver);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		try {
			// Pairs with the addView in initViews; if that add failed, removal throws and is
			// caught here.
			wm.removeViewImmediate(overlayView);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void initLayout() {
		setContentView(R.layout.app_im_group_mem_del);
	}

	public void initData() {
		nameHelper = ContactManager2.getInstance().getNameResolver();
		handler = new Handler();
		hideOverlayRunnable = new IMGroupMemDelActivity.HideOverlayRunnable();
	}

	public void initViews() {
		titleView = (TitleView) findViewById(R.id.title);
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
		// Not focusable and not touchable, so the overlay floats above the list without taking
		// input away from it.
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
			Log.e(e);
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
		showProgressDialog(R.string.wait, true);

		String filterKeyword = searchBar.searchEdit.getText().toString();
		// The current search text is passed along so a reload keeps the list filtered the same
		// way.
		new LoadMembersTask().execute(filterKeyword);
	}

	private void searchMembers() {
		showProgressDialog(R.string.wait, true);

		String filterKeyword = searchBar.searchEdit.getText().toString();
		new SearchMembersTask().execute(filterKeyword);
	}

	private void clearSearch() {
		searchMembers();
	}

	// inner task class
	class LoadMembersTask extends AsyncTask<String, Integer, ArrayList> {
		@Override
		protected ArrayList doInBackground(String... params) {
			return loadInBackground(params);
		}

		@Override
		protected void onPostExecute(ArrayList result) {
			onMembersLoaded(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			onLoadProgress(values);
		}

		/**
		 * A failure while building is logged and the filter still runs on whatever the row lists
		 * then hold, so the screen gets a possibly partial list rather than none.
		 */
		protected ArrayList loadInBackground(String... filterValue) {
			try {
				buildOwnerItems();
				buildMemberItems();
			} catch (Exception e) {
				Log.e(e);
			}
			return filterItems(filterValue[0]);
		}

		protected void onMembersLoaded(ArrayList result) {
			updateAdapter(result);
			hideProgressDialog();
		}

		protected void onLoadProgress(Integer... values) {
		}
	}

	// inner task class
	class SearchMembersTask extends AsyncTask<String, Integer, ArrayList> {
		@Override
		protected ArrayList doInBackground(String... params) {
			return searchInBackground(params);
		}

		@Override
		protected void onPostExecute(ArrayList result) {
			onSearchDone(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			onSearchProgress(values);
		}

		protected ArrayList searchInBackground(String... filterValue) {
			// Filters the rows built by the last load without rebuilding them.
			return filterItems(filterValue[0]);
		}

		protected void onSearchDone(ArrayList result) {
			updateAdapter(result);
			hideProgressDialog();
		}

		protected void onSearchProgress(Integer... values) {
		}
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
		} else if (id == R.id.common_title_TV_right) {
			// Zero selections shows a hint; with maxSelectCount 1, selecting two members shows the
			// limit message instead of deleting.
			if (selectedIds.size() == 0) {
				toastToMessage(R.string.message_minselect_people);
				return;
			}
			if (selectedIds.size() > maxSelectCount) {
				toastToMessage(getString(R.string.app_im_select_max_num,
						maxSelectCount));
				return;
			}
			// Only the first selected id is sent, which matches the one-member limit checked
			// above.
			new KickMemberTask().execute(selectedIds.get(0));
		}
	}

	@Override
	public void finishNoti(String action){
		super.finishNoti(action);
		// A contact change may change names, so the rows are rebuilt; runOnUiThread keeps the
		// dialog and task start on the UI thread.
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
		// Cancelling the pending hide restarts the 1500 ms timer: letters touched at 0 ms and 1000
		// ms keep the overlay visible until 2500 ms.
		handler.removeCallbacks(hideOverlayRunnable);
		handler.postDelayed(hideOverlayRunnable, 1500);
	}

	/**
	 * Built rows for owners and members, kept separate so filterItems can emit owners before
	 * members.
	 */
	ArrayList<String[]> ownerItems = new ArrayList<String[]>();
	ArrayList<String[]> memberItems = new ArrayList<String[]>();

	private void buildOwnerItems() {
		ownerItems.clear();

		ArrayList<String> ids = new ArrayList<String>();
		ids.addAll(group.owners);
		for (String id : ids) {
			String name = nameHelper.getName(id);
			String pinyin = PinyinUtil.getPinyin(name);
			// Every owner gets "#" as index letter, so owners share one "#" section instead of
			// sorting under their initials.
			String letter = "#";

			String[] item = new String[] { id, name, pinyin, letter };
			ownerItems.add(item);
		}
		try {
			Collections.sort(ownerItems, new PinyinComparator2());
		} catch (Exception e) {
			Log.e(e);
		}
	}

	private void buildMemberItems() {
		memberItems.clear();

		ArrayList<String> ids = new ArrayList<String>();
		ids.addAll(group.members);
		for (String id : ids) {
			String name = nameHelper.getName(id);
			String pinyin = PinyinUtil.getPinyin(name);
			// The index letter is the uppercased first pinyin character, so pinyin "wang" gives
			// "W"; an empty pinyin throws here, which loadInBackground catches.
			String letter = String.valueOf(Character.toUpperCase(pinyin
					.charAt(0)));
			String[] item = new String[] { id, name, pinyin, letter };
			memberItems.add(item);
		}
		try {
			Collections.sort(memberItems, new PinyinComparator2());
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * An empty key returns all owners then all members; otherwise a row is kept when the key
	 * occurs anywhere in its id or display name, so "li" keeps a name containing "li" while pinyin
	 * is never searched.
	 */
	private ArrayList filterItems(String key) {
		ArrayList results = new ArrayList();
		try {
			if (TextUtils.isEmpty(key)) {
				results.addAll(ownerItems);
				results.addAll(memberItems);
			} else {
				for (String[] mem : ownerItems) {
					if (mem[0].indexOf(key) > -1 || mem[1].indexOf(key) > -1) {
						results.add(mem);
					}
				}
				for (String[] mem : memberItems) {
					if (mem[0].indexOf(key) > -1 || mem[1].indexOf(key) > -1) {
						results.add(mem);
					}
				}
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return results;
	}

	@SuppressWarnings("unchecked")
	private void updateAdapter(ArrayList result) {
		try {
			displayedItems.clear();
			displayedItems.addAll(result);
			if (adapter == null) {
				// Created only once; the listener tracks selections, and the adapter is bound to
				// the list view before index keys are read from it.
				adapter = new MemberDelAdapter(this, displayedItems, group);
				adapter.setOnSelectChangeListener(new MemberDelAdapter.OnSelectChangeListener() {
					@Override
					public void onSelectChanged(String memberId, boolean selected) {
						if (selected) {
							selectedIds.add(memberId);
						} else {
							selectedIds.remove(memberId);
						}
						int count = selectedIds.size();
						updateTitle(count);
					}
				});
				adapter.setListView(listView);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// Index keys are refreshed after every update so the side bar offers only letters
			// present in the current rows.
			sideIndexBar.setIndexKeys(adapter.getIndexKeys());
		} catch (Exception e) {
			Log.e(e);
		}
	}

	private void updateTitle(int count) {
		// The label shows the count only when nonzero: 0 gives the plain delete string, 2 gives
		// that string followed by "(2)"; at zero the color switches to the disabled shade.
		String title = count == 0 ? getString(R.string.delete)
				: getString(R.string.delete) + "(" + count + ")";
		titleView.setRightValue(title);
		if (count == 0) {
			titleView.getRightView().setTextColor(
					getResources().getColor(
							R.color.title_center_text_disable_color));
		} else {
			titleView.getRightView().setTextColor(
					getResources().getColor(R.color.title_center_text_color));
		}
	}

	class KickMemberTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			return kickInBackground(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onKicked(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			onKickProgress(values);
		}

		/**
		 * Returns true only when group.kickMember reports success; a false return or any exception
		 * yields false.
		 */
		protected Boolean kickInBackground(String... memberToKick) {
			try {
				if (group.kickMember(memberToKick[0])) {
					return true;
				}
			} catch (Exception e) {
				Log.e(e);
			}
			return false;
		}

		protected void onKicked(Boolean result) {
			try {
				// On success the screen closes; on failure it stays open with the selection kept,
				// so the user can try again.
				if (result) {
					toastToMessage(getString(R.string.delete)
							+ getString(R.string.success));
					finish();
				} else {
					toastToMessage(getString(R.string.delete)
							+ getString(R.string.fail));
				}

				hideProgressDialog();
			} catch (Exception e) {
				Log.e(e);
			}
		}

		protected void onKickProgress(Integer... values) {
		}

	}
}
