/*
 * Shows the user's groups in a list and keeps that list current while the screen is open. onCreate
 * fills groupList from ContactManager2, binds it to a GroupListAdapter, then registers this
 * activity as a group-manager listener, which onDestroy removes again. Each group callback may
 * first edit groupList in place, then posts message 1 to RefreshHandler, which redraws the list
 * through the adapter. Tapping a row opens that group's message list, and the title bar buttons
 * either go back or open group creation.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.CreateGroupActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ConfServiceManager;
import unnamed.ContactManager2;
import unnamed.EventIds;
import unnamed.EventReporter;
import unnamed.GroupListAdapter;

public class IMGroupListActivity extends BaseActivity implements AdapterView.OnItemClickListener, SIXmppGroupManagerListener {
	private ListView listView;
	private GroupListAdapter adapter;
	/**
	 * Shared with the adapter, so it is refilled in place rather than replaced; a new list object
	 * would leave the adapter showing the old rows.
	 */
	private ArrayList<SIXmppGroupInfo> groupList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		initViews();
		refreshList();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConfServiceManager.getInstance().getGroupManager()
			.removeGroupManagerListener(this);
	}

	public void initLayout() {
		setContentView(R.layout.app_im_group_list);

	}

	public void initViews() {
		listView = ((ListView) findViewById(R.id.im_group_list_LV));

	}

	/**
	 * The first call creates the list and the adapter; later calls clear and refill the same list
	 * and only notify the adapter.
	 */
	public void refreshList() {
		if (groupList == null) {
			groupList = new ArrayList<SIXmppGroupInfo>();
		} else {
			groupList.clear();
		}
		groupList.addAll(ContactManager2.getInstance().getGroups());
		if (adapter == null) {
			adapter = new GroupListAdapter(this, groupList);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public void initListeners() {
		ConfServiceManager.getInstance().getGroupManager()
			.addGroupManagerListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			EventReporter.report(getApplicationContext(), EventIds.GROUP_LIST_BACK,
					null, null);
			finish();

		} else if (id == R.id.common_title_TV_right) {
			EventReporter.report(getApplicationContext(), EventIds.GROUP_LIST_CREATE_GROUP,
					null, null);
			startActivity(new Intent(IMGroupListActivity.this,
					CreateGroupActivity.class));
		}
	}

	@Override
	public void joinMember(String groupID, ArrayList<String> members) {
		handler.obtainMessage(1).sendToTarget();
	}

	@Override
	public void joinNewGroup(SIXmppGroupInfo group) {
		try {
			// Groups are matched by groupid, so a group already in the list is not added twice;
			// the refresh message is posted either way.
			boolean ishave = false;
			for (SIXmppGroupInfo currentGroup : groupList) {
				if (group.groupid.equals(currentGroup.groupid)) {
					ishave = true;
					break;
				}
			}
			if (ishave == false) {
				groupList.add(group);
			}
		} catch (Exception e) {
		}
		handler.obtainMessage(1).sendToTarget();
	}

	@Override
	public void leaveGroup(String groupID, String phone) {
		SIXmppGroupInfo group = null;
		try {
			// Only the first entry with a matching groupid is removed; an unknown id leaves the
			// list unchanged but still triggers a refresh.
			for (SIXmppGroupInfo currentGroup : groupList) {
				if (groupID.equals(currentGroup.groupid)) {
					group = currentGroup;
					break;
				}
			}
			if (group != null) {
				groupList.remove(group);
			}
		} catch (Exception e) {
		}
		handler.obtainMessage(1).sendToTarget();
	}

	@Override
	public void removeMember(String groupID, String phones) {
		handler.obtainMessage(1).sendToTarget();
	}

	@Override
	public void updGroupName(String groupid, String groupName) {
		handler.obtainMessage(1).sendToTarget();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		Intent intent = new Intent(this, IMGroupMessageListActivity.class);
		// The row position indexes groupList directly, which lines up because the adapter was
		// built on this same list.
		intent.putExtra("data", groupList.get(position).groupid);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventReporter.report(EventIds.GROUP_LIST_PAGE);
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive; a
	 * message handled after the activity is gone is dropped.
	 */
	static class RefreshHandler extends Handler {
		WeakReference<IMGroupListActivity> activityRef;

		RefreshHandler(IMGroupListActivity activity) {
			this.activityRef = new WeakReference<IMGroupListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			IMGroupListActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			if (msg.what == 1) {
				if (activity.adapter != null) {
					activity.adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Created along with the activity, so it binds to the looper of the thread constructing it and
	 * its refreshes run on that thread.
	 */
	RefreshHandler handler = new RefreshHandler(this);

	@Override
	public void queryMember(String groupid) {
		handler.obtainMessage(1).sendToTarget();
	}

	@Override
	public void updRoleType(String groupId, String roleString,
			SIXmppGroupInfo.RoleType roleType) {
	}

}
