/*
 * Shows one member of a meeting kept by MeetingManager, with a grid of all members and actions to
 * mute or unmute, remove or call that member. onCreate sets the layout, binds views, creates the
 * helpers and registers as a MeetingManager listener, then loadMeeting resolves the "confid" and
 * "memberid" extras and fills the screen. Each action shows a wait dialog and runs an AsyncTask
 * that calls MemberOperator, turns the result's ordinal into a string and treats "0" as success.
 * Meeting updates from MeetingManager re-run loadMeeting, an ended meeting closes the screen, and
 * onDestroy drops the listener.
 */
package com.ralreno.oncon.app.cnf.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.ContactManager2;
import unnamed.ContactNameResolver;
import unnamed.Meeting;
import unnamed.MeetingListener;
import unnamed.MeetingManager;
import unnamed.MeetingMember;
import unnamed.MemberGridAdapter;
import unnamed.MemberOperator;
import unnamed.SpeakerController;

public class MeetingMemberActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, MeetingListener {
	private LinearLayout callLayout;
	private LinearLayout muteLayout;
	private LinearLayout speakerLayout;
	private LinearLayout delLayout;
	/**
	 * Square layout params for the member operation panel, built once in initViews from the screen
	 * width.
	 */
	private RelativeLayout.LayoutParams layoutParams;
	private RelativeLayout memberOpLayout;
	private HeadImageView headImage;
	private TextView nameView;
	private ImageView muteIcon;
	private TextView coverView;
	private Meeting meeting;
	private MeetingMember member;
	private MemberOperator memberOperator;
	private ContactNameResolver nameResolver;
	private SpeakerController speakerController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		initViews();
		initManagers();
		loadMeeting();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add in initManagers; without it MeetingManager would keep calling
		// onMeetingUpdated and loadMeeting on a destroyed activity.
		MeetingManager.getInstance().listeners.remove(this);
	}

	public void initLayout() {
		setContentView(R.layout.activity_new_instantmeeting_member);
	}

	public void initViews() {
		memberOpLayout = (RelativeLayout) findViewById(R.id.mem_op);
		muteLayout = (LinearLayout) findViewById(R.id.mute_ll);
		callLayout = (LinearLayout) findViewById(R.id.call_ll);
		speakerLayout = (LinearLayout) findViewById(R.id.speaker_ll);
		delLayout = (LinearLayout) findViewById(R.id.del_ll);
		// Side length is the screen width less the dp52 dimension in pixels, e.g. 1080 px minus
		// 156 px gives a 924 x 924 panel.
		int width = screenWidth - getResources().getDimensionPixelSize(R.dimen.dp52);
		layoutParams = new RelativeLayout.LayoutParams(width, width);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		memberOpLayout.setLayoutParams(layoutParams);
		headImage = (HeadImageView) findViewById(R.id.head);
		nameView = (TextView) findViewById(R.id.name);
		muteIcon = (ImageView) findViewById(R.id.mute_iv);
		coverView = (TextView) findViewById(R.id.cover);
		((GridView) findViewById(R.id.members_grid)).setOnItemClickListener(this);
	}

	private void initManagers() {
		memberOperator = new MemberOperator();
		ContactManager2 contactManager2 = ContactManager2.getInstance();
		nameResolver = contactManager2.getNameResolver();
		speakerController = new SpeakerController(this);
		// Registered before loadMeeting, so if loadMeeting calls finish the removal in onDestroy
		// still balances this add.
		MeetingManager.getInstance().listeners.add(this);
	}

	private void loadMeeting() {
		// Sets shared MeetingManager state from the account before the meeting lookup.
		MeetingManager.getInstance().bindPhoneNumber = AccountData.getInstance().getBindphonenumber();
		String meetingId = getIntent().getStringExtra("confid");
		meeting = MeetingManager.getInstance().getMeeting(meetingId);
		// An unknown meeting or member id closes the screen, and the early return keeps the view
		// updates below from dereferencing null.
		if (meeting == null) {
			finish();
			return;
		}
		String memberId = getIntent().getStringExtra("memberid");
		member = meeting.getMember(memberId);
		if (member == null) {
			finish();
			return;
		}
		((GridView) findViewById(R.id.members_grid)).setAdapter(new MemberGridAdapter(this, meeting.members));
		headImage.setMobile(memberId);
		nameView.setText(nameResolver.getName(memberId));
		updateCoverVisibility();
		updateCallVisibility();
		updateMuteVisibility();
		updateDelVisibility();
		hideSpeakerLayout();
	}

	private void updateCoverVisibility() {
		if (member.isCovered()) {
			coverView.setVisibility(View.VISIBLE);
		} else {
			coverView.setVisibility(View.GONE);
		}
	}

	private void updateCallVisibility() {
		if (member.isCallable()) {
			callLayout.setVisibility(View.VISIBLE);
		} else {
			callLayout.setVisibility(View.GONE);
		}
	}

	private void updateMuteVisibility() {
		// The mute row appears only for a member who is neither covered nor callable, and its icon
		// then follows the current muted flag.
		if (member.isCovered() || member.isCallable()) {
			muteLayout.setVisibility(View.GONE);
		} else {
			muteLayout.setVisibility(View.VISIBLE);
			if (member.isMuted()) {
				muteIcon.setImageResource(R.drawable.ic_conf_mute_on);
			} else {
				muteIcon.setImageResource(R.drawable.ic_conf_mute_off);
			}
		}
	}

	private void updateDelVisibility() {
		// The host has no delete action; hostId must be non-null here or equals throws.
		if (MeetingManager.getInstance().hostId.equals(member.id)) {
			delLayout.setVisibility(View.GONE);
		} else {
			delLayout.setVisibility(View.VISIBLE);
		}
	}

	private void hideSpeakerLayout() {
		speakerLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// View ids are matched against the clicked view; the top layout acts as a back button.
		if (R.id.topLayout == v.getId()) {
			finish();
		} else if (R.id.mute_ll == v.getId()) {
			showProgressDialog(R.string.wait, false);
			// The wait dialog shown here is hidden in the task's showResult on both success and
			// failure.
			new MuteTask().execute(new String[0]);
		} else if (R.id.del_ll == v.getId()) {
			showProgressDialog(R.string.wait, false);
			new DeleteTask().execute(new String[0]);
		} else if (R.id.speaker_ll == v.getId()) {
			if (speakerController.isSpeakerOn()) {
				speakerController.turnSpeakerOff();
			} else {
				speakerController.turnSpeakerOn();
			}
		} else if (R.id.call_ll == v.getId()) {
			showProgressDialog(R.string.wait, false);
			new CallTask().execute(new String[0]);
		}
	}

	@Override
	public void onMeetingListChanged(List<Meeting> meetings) {
	}

	@Override
	public void onMeetingChanged(Meeting meeting) {
	}

	@Override
	public void onMeetingEnded(Meeting removed) {
		// Identity comparison, so only the exact Meeting instance this screen loaded closes it.
		if (removed == meeting) {
			toastToMessage(R.string.instant_meeting_ended);
			finish();
		}
	}

	@Override
	public void onMeetingUpdated(Meeting modified) {
		// A matching update re-runs the whole load, refreshing the grid, name and every action
		// row.
		if (modified == meeting) {
			loadMeeting();
		}
	}

	/**
	 * Raw AsyncTask: execute receives the String[] itself as its varargs array, which is why
	 * doInBackground can cast params to String[].
	 */
	class MuteTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return toggleMute((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((String) result);
		}

		protected String toggleMute(String... args) {
			try {
				// Chooses unmute or mute from the member's current state; any exception is logged
				// and yields an empty string, which showResult treats as failure.
				if (member.isMuted()) {
					return "" + memberOperator.unmuteMember(meeting, member,
							MeetingManager.getInstance()).ordinal();
				} else {
					return "" + memberOperator.muteMember(meeting, member,
							MeetingManager.getInstance()).ordinal();
				}
			} catch (Exception e) {
				Log.e(AppConstants.LOG_TAG,
						e.getMessage(), e);
			}
			return "";
		}

		protected void showResult(String result) {
			hideProgressDialog();
			// Only an ordinal of 0 counts as success, after which the mute row and icon are
			// redrawn from the member.
			if ("0".equals(result)) {
				updateMuteVisibility();
			} else {
				toastToMessage(R.string.fail);
			}
		}
	}

	class DeleteTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return deleteMeeting((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((String) result);
		}

		protected String deleteMeeting(String... args) {
			try {
				return "" + memberOperator.removeMember(meeting, member,
						MeetingManager.getInstance()).ordinal();
			} catch (Exception e) {
				Log.e(AppConstants.LOG_TAG,
						e.getMessage(), e);
			}
			return "";
		}

		protected void showResult(String result) {
			hideProgressDialog();
			if ("0".equals(result)) {
				// A successful removal closes this member's screen.
				finish();
			} else {
				toastToMessage(R.string.fail);
			}
		}
	}

	class CallTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return callMember((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((String) result);
		}

		protected String callMember(String... args) {
			try {
				// callMembers takes a list, so the single member is wrapped in a one-element list.
				List<MeetingMember> members = new ArrayList<MeetingMember>();
				members.add(member);
				return "" + memberOperator.callMembers(
						members, meeting, MeetingManager.getInstance()).ordinal();
			} catch (Exception e) {
				Log.e(AppConstants.LOG_TAG,
						e.getMessage(), e);
			}
			return "";
		}

		protected void showResult(String result) {
			hideProgressDialog();
			// Success changes nothing on screen; only a failure is reported.
			if (!"0".equals(result)) {
				toastToMessage(R.string.fail);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// A position equal to the member count is the grid cell after the last member, which opens
		// the contact screen with launch code 5.
		if (position == meeting.members.size()) {
			Intent intent = new Intent(this, ContactMsgCenterActivity.class);
			intent.putExtra("launch", 5);
			startActivity(intent);
		}
	}
}
