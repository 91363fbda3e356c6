/*
 * Shows a conference's live list, taken from the intent's "conf" extra, in an indexed and
 * searchable list. Tapping an entry opens ConfActivity for that entry's mobile number and closes
 * this screen. onCreate runs a fixed chain: inflate the layout, bind the views and adapter, load
 * the members from the intent, attach the tap and search-bar callbacks, then hide the search
 * fragment. The search fragment covers the list while the search text is non-blank. It is hidden
 * again by clear, by blank text, or by Back, which then does not leave the activity.
 */
package com.ralreno.oncon.app.conf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.IndexableLayout;

import unnamed.ConfInfo;
import unnamed.ConfMember;
import unnamed.ConfMemberAdapter;
import unnamed.cpi;
import unnamed.cpk;

public class ConfLiveListActivity extends FragmentActivity {

	private IndexableLayout memberList;
	private SearchBar searchBar;
	private ConfInfo conf;
	private ConfMemberAdapter adapter;
	private SearchLiveListFragment searchFragment;
	private  MemberHelper memberHelper;
	private ArrayList<ConfMember> members =new ArrayList<>();
	private ImageView loadingView;
	private FrameLayout listContainer;
	/**
	 * Origin value read from the intent in initData and passed on unchanged to ConfActivity under
	 * the same "from" key when an entry is tapped.
	 */
	String from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initData uses loadingView, listContainer and adapter from initViews,
		// and initSearchListener hides the searchFragment that initViews looked up.
		initLayout();
		initViews();
		initData();
		initListeners();
		initSearchListener();

	}

	public void initLayout() {
		setContentView(R.layout.app_conf_live_list_activity);
	}

	public void initViews() {
		memberList=(IndexableLayout)findViewById(R.id.indexableLayout);
		searchFragment = (SearchLiveListFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
		loadingView = (ImageView) findViewById(R.id.wait_pg);// 正在加載圓圈
		listContainer = (FrameLayout) findViewById(R.id.List_FL);
		searchBar = (SearchBar) findViewById(R.id.search_bar);
		memberList.setLayoutManager(new LinearLayoutManager(this));
		adapter = new ConfMemberAdapter(this);
		memberList.setAdapter(adapter);
		searchBar.searchEdit.setHint(R.string.at_search_hint);
		// The helper is built once, for the current account's username; the null check keeps an
		// existing helper.
		if (memberHelper == null) {
			memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
		}

		memberList.setOverlayStyle_MaterialDesign(Color.RED);
		memberList.setCompareMode(1);

	}

	public void initData() {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.rotate);
		loadingView.startAnimation(animation);
		loadingView.setVisibility(View.GONE);
		loadingView.clearAnimation();
		// The "conf" extra must be present and hold a ConfInfo, because conf is dereferenced
		// without a check; ControlPannel.openLiveList supplies it under this key.
		conf = (ConfInfo) getIntent().getSerializableExtra("conf");
		members.addAll(conf.liveList);
		listContainer.setVisibility(View.VISIBLE);
		// With an empty liveList, updateMembers is skipped, so searchFragment never receives
		// setMembers.
		if (members != null &&  members.size() > 0) {
			updateMembers();
		}
		from = getIntent().getStringExtra("from");
	}
	
	public void initListeners() {
		// The callback given here opens ConfActivity with "from" unchanged and "to" set to the
		// tapped member's mobile. It then finishes this activity, so Back from ConfActivity does
		// not return to this list.
		adapter.a(new cpk.b<ConfMember>() {
			@Override public void a(View v, int originalPosition, int currentPosition, ConfMember entity) {
				String id = entity.mobile;
				Intent i = new Intent(ConfLiveListActivity.this, ConfActivity.class);
				i.putExtra("from",from);
				i.putExtra("to",id);
				startActivity(i);
				finish();
			}
		});

		// search shows the overlay if it is hidden and filters by the raw text, and clear hides it
		// and resets the filter with an empty string. The isHidden checks avoid committing a show
		// or hide that would change nothing.
		searchBar.searchListener = new SearchBar.SearchListener() {

			@Override
			public void search() {
				String name = searchBar.searchEdit.getText().toString();
				if (searchFragment.isHidden()) {
					getSupportFragmentManager()
							.beginTransaction()
							.show(searchFragment)
							.commit();
				}
				searchFragment.filterMembers(name);
			}

			@Override
			public void clear() {
				if (!searchFragment.isHidden()) {
					getSupportFragmentManager()
							.beginTransaction()
							.hide(searchFragment)
							.commit();
				}
				searchFragment.filterMembers("");
			}
		};
	}
	
	/**
	 * Starts with the search fragment hidden, then keeps its visibility in step with the text: any
	 * non-blank text shows it and blank text hides it. The filter always gets the untrimmed text,
	 * so "  " hides the overlay yet still filters on two spaces.
	 */
	private void initSearchListener() {
		getSupportFragmentManager()
				.beginTransaction()
				.hide(searchFragment)
				.commit();
		searchBar.textChangeListener = new SearchBar.TextChangeListener() {

			@Override
			public void textChanged() {
				String name = searchBar.searchEdit.getText().toString();
				if (name.trim().length() > 0 ) {
					if (searchFragment.isHidden()) {
						getSupportFragmentManager()
								.beginTransaction()
								.show(searchFragment)
								.commit();
					}
				} else {
					if (!searchFragment.isHidden()) {
						getSupportFragmentManager()
								.beginTransaction()
								.hide(searchFragment)
								.commit();
					}
				}
				searchFragment.filterMembers(name);
			}
		};
	}

	/**
	 * Back first closes an open search by clearing the text and hiding the fragment, and the
	 * activity stays open; Back leaves only while the overlay is hidden.
	 */
	@Override
	public void onBackPressed() {
		if (!searchFragment.isHidden()) {
			searchBar.searchEdit.setText("");
			getSupportFragmentManager()
					.beginTransaction()
					.hide(searchFragment)
					.commit();
		} else {
			super.onBackPressed();
		}
	}
	

	
	/**
	 * initViews has already created the adapter by the time initData calls this, so the first
	 * branch is the usual one. In both branches the callback passes members, not the itemList it
	 * receives, to searchFragment.
	 */
	private void updateMembers() {
		if (adapter != null) {
			adapter.a(members,
					new cpk.a<ConfMember>() {
						@Override
						public void a(List<cpi<ConfMember>> itemList) {
							searchFragment.setMembers(members);

						}
					});
		} else {
			adapter = new ConfMemberAdapter(this);
			memberList.setAdapter(adapter);
			adapter.a(members,
					new cpk.a<ConfMember>() {
						@Override
						public void a(List<cpi<ConfMember>> itemList) {
							searchFragment.setMembers(members);

						}
					});
		}
	}
	/**
	 * Only the common_title_TV_left view reacts: it sets result code 10001 with no data and
	 * finishes. Clicks from other ids are ignored.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.common_title_TV_left){
			setResult(10001,null);
			finish();
		}

	}


}
