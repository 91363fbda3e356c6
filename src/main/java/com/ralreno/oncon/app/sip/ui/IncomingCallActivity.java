package com.ralreno.oncon.app.sip.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;

import java.util.ArrayList;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Call.State;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Reason;

import unnamed.AppConstants;
import unnamed.CallDialer;
import unnamed.StringUtil;
import unnamed.ContactManager2;
import unnamed.CallRecord;
import unnamed.SearchPresenterStub;
import unnamed.CallManager;
import unnamed.CallActionHolder;
import unnamed.ContactNameResolver;

public class IncomingCallActivity extends BaseActivity {
	private ImageView phoneIcon;
    private TextView  phoneText;

	private TextView callerNameText;
	private AvatarWithShadow avatar;
	private Call incomingCall;
	private ContactNameResolver nameResolver;
	private LinearLayout phoneLayout;

	private SearchPresenterStub contactChecker;
	private TextView callTypeText;
	private boolean phoneEnabled;
	boolean dialogShowing = false;
	private Handler handler = new Handler();
	private int retryCount = 3;

	CoreListenerStub coreListener;

	@RequiresApi
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		isLightMode = false;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // light
																				// up
																				// the
																				// screen
		setContentView(R.layout.incoming);
        if (AppConstants.fakeStatusBar) {
            findViewById(R.id.fake_status_bar).setVisibility(View.VISIBLE);
        }
		callerNameText = (TextView) findViewById(R.id.incoming_caller_name);
		callTypeText = (TextView) findViewById(R.id.calltype);
		avatar = (AvatarWithShadow) findViewById(R.id.incoming_picture);

		phoneLayout = (LinearLayout)findViewById(R.id.phone);
        phoneLayout.setOnClickListener(this);

		phoneIcon = (ImageView) findViewById(R.id.phoneIV);
        phoneText = (TextView)findViewById(R.id.phoneTV);

		// Lets the ringing screen appear over the lock screen and wake the display.
		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
								| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
								| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		nameResolver = ContactManager2.getInstance().getNameResolver();

		contactChecker = new SearchPresenterStub(IncomingCallActivity.this);

		findIncomingCall();
		try {
			if (incomingCall == null) {
				CallManager.onIncomingCallMissing();
				finish();
                return;
			}
		} catch (Exception e) {
			finish();
			return;
		}
		// The option to move the call to another type is offered only when the caller passes this
		// check.
		phoneEnabled = contactChecker
				.canSwitchToPhone(incomingCall.getRemoteAddress().getUsername());

		if(!phoneEnabled){
			findViewById(R.id.phone).setVisibility(View.GONE);
		}

		// A video invite offers a switch to voice; a voice invite offers a switch to a regular
		// phone call.
		if(isVideoCall(incomingCall)){
			callTypeText.setText(R.string.sipcall_invite_video_call);
			phoneIcon.setImageResource(R.drawable.ic_change2voice);
            phoneText.setText(R.string.change_to_voice);
		}else{
			callTypeText.setText(R.string.sipcall_invite_voice_call);
			phoneIcon.setImageResource(R.drawable.ic_change2gsm);
            phoneText.setText (R.string.change_to_gsm);
		}



		coreListener = new CoreListenerStub() {

			@Override
			public void onCallStateChanged(Core lc, Call call, Call.State state,
					String message) {
				// Only the end of the call this screen shows closes it; other calls changing state
				// are ignored.
				if (call == incomingCall && Call.State.End == state) {
					finish();
				}
			}
        };
    }

	/**
	 * Decided by the caller's parameters; a null call counts as voice.
	 */
	private boolean isVideoCall(Call call) {
		if (call != null) {
			return call.getRemoteParams().videoEnabled();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is added here and removed in onPause, so the screen reacts to call end only
		// while in the foreground.
		CallManager.addListener(coreListener);
		if (incomingCall == null) {
			Log.e("com.ralreno.rhtx", "Couldn't find incoming call");
			finish();
			return;
		}

		Address address = incomingCall.getRemoteAddress();
		// A username starting with "2*" or "3*" is a conference invitation shaped as prefix, room
		// id, "*", caller. For "2*room7*bob" the room id is "room7" and the caller is "bob".
		if (address.getUsername().startsWith("2*")
				|| address.getUsername().startsWith("3*")) {
			String roomId = address.getUsername().substring(2);
			if (roomId.indexOf("*") > 0) {
				roomId = roomId.substring(0, roomId.indexOf("*"));
			}

			SIXmppGroupInfo info = ContactManager2.getInstance().getGroupInfo(roomId);
			String contactName = address.getUsername().substring(2);
			if (contactName.indexOf("*") > 0 && contactName.length() > 1) {
				contactName = contactName.substring(contactName.indexOf("*") + 1);
			}
			String callerName = nameResolver.getName(contactName);
			callerNameText.setText(callerName);
			callTypeText.setText(getString(R.string.video_conf_invite, ""));

			ArrayList<String> users = new ArrayList<String>();

			if (info != null && info.getAllMembers() != null) {

				// The group avatar shows at most the first four members.
				for (int i = 0; i < info.getAllMembers().size() && i < 4; i++) {
					users.add(info.getAllMembers().get(i));
				}

				avatar.getView().setGroupMembers(info.groupid, users);
			} 
			// Conferences cannot be switched to another call type, so that button is always hidden
			// here.
			phoneLayout.setVisibility(View.GONE);
		} else {
			String callerName = nameResolver.getName(address.getUsername());
			callerNameText.setText(callerName);
			avatar.getView().setMobile(address.getUsername());
		}
	}

	@Override
	protected void onPause() {
		CallManager.removeListener(coreListener);
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back or Home ends the call as well as the screen, but the key is still passed on to the
		// base class.
		if (CallManager.isInstantiated()
				&& (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
			incomingCall.terminate();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Takes the first call still ringing in or in early media. If the core is missing or no call
	 * matches, incomingCall stays null and onCreate closes the screen.
	 */
	private void findIncomingCall() {

		if (CallManager.getCore() != null) {
			Log.d("-----------------------IncomingCallActivity:"+CallManager.getCore()+":"+CallManager.getCore().getCalls().length);
			for (Call call : CallManager.getCore().getCalls()) {
				State cstate = call.getState();
				if (Call.State.IncomingReceived == cstate
						|| Call.State.IncomingEarlyMedia == cstate) {
					incomingCall = call;
					return;
				}
			}
		}
    }

	private void rejectCall() {
		// The reject is recorded in the shared call action before the call is declined.
		CallActionHolder.getInstance().currentRecord.opType = CallRecord.CallOpType.REJECT;
		incomingCall.decline(Reason.Declined);
		finish();
	}

	private void acceptIncomingCall() {
		if (!CallManager.getInstance().acceptCall(incomingCall)) {
			Toast.makeText(this, R.string.couldnt_accept_call,Toast.LENGTH_LONG).show();
		} else {
			CallParams params = incomingCall.getRemoteParams();
			Address address = incomingCall.getRemoteAddress();
			if (address.getUsername().startsWith("2*")
					|| address.getUsername().startsWith("3*")) {
				startConference(address.getUsername());
			} else {
				boolean isVideo = false;
				if(params != null){
					isVideo = params.videoEnabled();
				}
				startIncallActivity(isVideo);
			}
		}
	}

	/**
	 * The room id is the part after the prefix up to a second "*"; without one, the whole rest is
	 * used. The room id is passed to the conference screen in a new task.
	 */
	public void startConference(String username) {
		String roomId = username.substring(2);
		if (roomId.indexOf("*") >= 0) {
			roomId = roomId.substring(0, roomId.indexOf("*"));
		}
		Intent confintent = new Intent(getString(R.string.action_conf));
		confintent.setPackage(getPackageName());
		confintent.putExtra("ROOMID", roomId);
		confintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(confintent);
	}

	public void startIncallActivity(boolean isVideo ) {
		Intent intent = new Intent(this, IncallActivity.class);
		intent.putExtra("VideoEnabled", isVideo);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.hangUp) {
			rejectCall();
			finish();
		} else if (id == R.id.accept) {
			acceptIncomingCall();
			finish();
		} else if (id == R.id.phone) {
			// A video invite is accepted first and then downgraded to voice. Otherwise the user is
			// asked to confirm a regular phone call to the caller's number.
			if (incomingCall != null && isVideoCall(incomingCall)) {
				acceptIncomingCall();
				switchCallType(isVideoCall(incomingCall));
				finish();
			}else{
				showSimCallDialog(incomingCall.getRemoteAddress().getUsername());
			}
		}
	}

	public void showSimCallDialog(String phoneNumber) {
		final String number = StringUtil.formatPhone(phoneNumber);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.dialog_simcall);
		builder.setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialogShowing = false;
				dialNumber(number);
			}
		});
		showDialog(builder);
	}

	/**
	 * dialogShowing keeps a second dialog from opening while one is shown; closing it in any way
	 * clears it.
	 */
	protected void showDialog(final AlertDialog.Builder builder) {
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialogShowing = false;
					}
				});
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog dialog = builder.create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface d) {
						dialogShowing = false;
					}
				});
				try {
					if (!dialogShowing) {
						dialog.show();
						dialogShowing = true;
					}
				} catch (Exception ex) {
					Log.e("com.ralreno.rhtx", ex.getMessage(), ex);
				}
			}
		});
	}

	/**
	 * The SIP call is ended before the phone call is placed, and the screen closes whether dialing
	 * succeeds or not.
	 */
	private void dialNumber(final String number) {
		incomingCall.terminate();
		try {
			CallDialer.dial(this, StringUtil.formatPhone(number));
		} catch (SecurityException e) {
			Toast.makeText(this, R.string.no_right_tel,Toast.LENGTH_LONG).show();
		} catch (Exception ex) {
			Log.e("com.ralreno.rhtx", ex.getMessage(), ex);
		}
		finish();
	}

	/**
	 * true drops video by updating the call with its current parameters minus video. false adds
	 * video unless the remote side has low bandwidth turned on.
	 */
	private void switchCallType(boolean isVideo) {
		if (incomingCall == null)
			return;

		if (isVideo) {
			CallParams params = incomingCall.getCurrentParams();
			params.enableVideo(false);
			CallManager.getCore().updateCall(incomingCall, params);
			showGsmSwitchButton();
		} else {
			if (!incomingCall.getRemoteParams().lowBandwidthEnabled()) {
				CallManager.getInstance().addVideo();
			} else {
				this.showToast(getString(R.string.error_low_bandwidth),Toast.LENGTH_LONG);
			}
			showVoiceSwitchButton();
		}
	}

	/**
	 * The button is shown only while the call is outgoing or in an early update, and only for a
	 * non-empty caller name with no "*". If the name cannot be read, it stays empty and the button
	 * is hidden.
	 */
	private void showGsmSwitchButton() {
		String remoteName = "";
		try{
			remoteName = incomingCall.getRemoteAddress().getUsername();
		}catch (Throwable e){
			Log.e(e);
		}

		if (incomingCall != null && (incomingCall.getState() == State.OutgoingEarlyMedia
				|| incomingCall.getState() == State.OutgoingInit
				|| incomingCall.getState() == State.OutgoingProgress
				|| incomingCall.getState() == State.OutgoingRinging
				|| incomingCall.getState() == State.EarlyUpdating
				|| incomingCall.getState() == State.EarlyUpdatedByRemote)) {
			
			if (TextUtils.isEmpty(remoteName)
					|| remoteName.indexOf("*") >= 0) {
				phoneLayout.setVisibility(View.GONE);
				return;
			}

			phoneLayout.setVisibility(View.VISIBLE);
			phoneIcon.setImageResource(R.drawable.ic_change2gsm);
            phoneText.setText(R.string.change_to_gsm);
		} else {
			phoneLayout.setVisibility(View.GONE);
		}
	}

	private void showVoiceSwitchButton() {
		if (incomingCall != null && (incomingCall.getState() == State.OutgoingEarlyMedia
				|| incomingCall.getState() == State.OutgoingInit
				|| incomingCall.getState() == State.OutgoingProgress
				|| incomingCall.getState() == State.OutgoingRinging
				|| incomingCall.getState() == State.EarlyUpdating
				|| incomingCall.getState() == State.EarlyUpdatedByRemote)) {
			phoneLayout.setVisibility(View.VISIBLE);
			phoneIcon.setImageResource(R.drawable.ic_change2voice);
            phoneText.setText(R.string.change_to_voice);
		} else {
			phoneLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The toast is posted through the activity's handler and built from the custom toast layout,
	 * centered on screen.
	 */
	public void showToast(final String message, final int len) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toastRoot));

				TextView text = (TextView) layout.findViewById(R.id.toastMessage);
				text.setText(message);

				Toast toast = new Toast(getApplicationContext());
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(len);
				toast.setView(layout);
				toast.show();
			}
		});
	}
}
