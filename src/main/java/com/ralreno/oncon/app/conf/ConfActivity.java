/*
 * Runs the screen for the SIP conference call of the room named by the "ROOMID" extra, with video,
 * member, status and control panels sharing one ConfInfo. It listens to the linphone core, the
 * app's "LISTENER_IM_CONF_LIVE" channel and the video conference connection, and turns their
 * events into UiHandler messages: 1001 and 1002 apply live and non-live member lists, 1003 sets
 * status text, 1005 restores control state and 1006 refreshes the conference. A call belongs to
 * this room when its SIP from or to username contains roomId; after a successful registration the
 * activity places the room call unless one is already under way. An error or end of the room call
 * finishes with the call released, while onResume handles invite extras. onDestroy undoes every
 * listener registration made in registerListeners.
 */
package com.ralreno.oncon.app.conf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppVideoConfInfo;
import com.ralreno.oncon.api.SIXmppVideoConfListener;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import net.ossrs.yasea.SrsCameraView;

import org.json.JSONArray;
import org.json.JSONException;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.settings.LinphonePreferences;

import unnamed.AppConstants;
import unnamed.Base64Util;
import unnamed.CallManager;
import unnamed.ConfController;
import unnamed.ConfInfo;
import unnamed.ConfMember;
import unnamed.ConfMember2;
import unnamed.ConfPanelListener;
import unnamed.ConfServiceManager;
import unnamed.ContactManager2;
import unnamed.ContactNameResolver;
import unnamed.NetworkUtil;
import unnamed.SearchPresenterStub;
import unnamed.WaitDialog;

public class ConfActivity extends BaseActivity implements ConfPanelListener, SIXmppVideoConfListener {

    /**
     * Static, so it is shared by every instance; it serialises the check-and-start of the room
     * call inside registration callbacks so two callbacks cannot both place a call.
     */
    private static final Object conferenceLock = new Object();

    VideoPannel videoPanel;
    MembersPannel membersPanel;
    StatusPannel statusPanel;
    ControlPannel controlPanel;
    SrsCameraView cameraView;

    FrameLayout videoPanelLayout;
    ImageView voicePanelView;
    ImageView packButton;
    ImageView addButton;

    ConfInfo conf;
    ConfController confController;
    SearchPresenterStub confCallHelper;
    ContactNameResolver contactNameResolver;

    String roomId = "";
    String roomName = "";

    CoreListenerStub coreListener;

    /**
     * Set only by exitConf; onDestroy releases CallManager only then, so closing because the
     * current call belongs to another room leaves the call alone.
     */
    private boolean shouldReleaseCall = false;
    private WaitDialog waitDialog;
    /**
     * Created when the remote side asks for video; cancelled in onDestroy so it cannot fire after
     * the screen is gone.
     */
    private CountDownTimer autoDeclineTimer;

    /**
     * The handler holds the activity only through a WeakReference, so queued messages do not keep
     * it alive.
     */
    private UiHandler uiHandler = new UiHandler(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and lets the conference show over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.app_conf_activity);

        confCallHelper = new SearchPresenterStub(this);

        ContactManager2 contactManager = ContactManager2.getInstance();
        contactNameResolver = contactManager.getNameResolver();

        roomId = getIntent().getStringExtra("ROOMID");

        conf = new ConfInfo();
        conf.roomId = roomId;
        confController = new ConfController(this, conf);

        SIXmppGroupInfo groupInfo = ContactManager2.getInstance().getGroupInfo(roomId);
        // Falls back to the room id as display name when the group is unknown or has no name.
        if (groupInfo == null || TextUtils.isEmpty(groupInfo.name)) {
            roomName = roomId;
        } else {
            roomName = groupInfo.name;
        }

        initViews();

        // Listeners are registered before the current-call check, so a finish below still goes
        // through onDestroy, which removes them.
        registerListeners();

        uiHandler.sendEmptyMessage(1006);
        try {
            // Closes the screen when there is no current call or it belongs to another room; if
            // the check itself throws, the error is logged and startup continues.
            if (!isCurrentConfCall(CallManager.getCore().getCurrentCall())) {
                finish();
                return;
            }
        } catch (Throwable e) {
             Log.logThrowable(e);
        }
        try {
            // A failure to read the initial call state is logged and closes the screen.
            controlPanel.initCallState();
        } catch (Throwable e) {
            Log.logThrowable(e);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets the next onResume read the new launch extras.
        setIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Back minimizes the conference instead of finishing the activity.
        confController.minimize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recording and video restart on every resume, mirroring the pauses in onPause.
        controlPanel.resumeRecording();
        videoPanel.startAll();

        // This runs on every resume. The launch extras are removed from the intent once handled,
        // so they are read again only when a new intent supplies them.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            handleLaunchExtras(extras);
            getIntent().removeExtra("from");
            getIntent().removeExtra("to");
            getIntent().removeExtra("launch");
            getIntent().removeExtra("members");
        }
    }

    private void handleLaunchExtras(Bundle extras) {
        String from = extras.getString("from");
        String to = extras.getString("to");
        int launchFrom = extras.getInt("launch");
        // An invite needs both from and to; otherwise launch code 24 invites the members map, and
        // a missing "launch" reads as 0 and does nothing.
        if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(to)) {
            confController.handleInvite(from, to);
        } else if (launchFrom == 24) {
            // Unchecked cast: the "members" extra must hold a HashMap<String, String>.
            HashMap<String, String> toList = (HashMap<String, String>) extras.getSerializable("members");
            confController.inviteMembers(toList);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        controlPanel.pauseRecording();
        videoPanel.pauseAll();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        controlPanel.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shouldReleaseCall) {
            CallManager.getInstance().release();
        }

        Core core = CallManager.getCore();
        if (core != null) {
            // Removed directly from the core even though it was added through
            // CallManager.addListener.
            core.removeListener(coreListener);
        }
        MyApplication.getInstance().removeListener("LISTENER_IM_CONF_LIVE", this);
        ConfServiceManager.getInstance().getConnection().removeVideoConfListener(this);
        if (autoDeclineTimer != null) {
            autoDeclineTimer.cancel();
        }
        // Stops all video playback and the local stream publish when the screen is destroyed.
        videoPanel.stopAll();
        controlPanel.stopPublishing();
    }

    private void initViews() {
        cameraView = (SrsCameraView) findViewById(R.id.glsurfaceview_camera);

        packButton = (ImageView) findViewById(R.id.pack);
        packButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confController.minimize();
            }
        });

        addButton = (ImageView) findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confController.addMembers();
            }
        });

        videoPanelLayout = (FrameLayout) findViewById(R.id.videoPanelLayout);
        voicePanelView = (ImageView) findViewById(R.id.voicePanel);
        videoPanel = (VideoPannel) findViewById(R.id.videoPanel);
        videoPanel.setSrsCameraView(cameraView);
        videoPanel.setConf(conf);
        // The video area starts hidden and is shown only when the control panel reports
        // transmission on.
        videoPanelLayout.setVisibility(View.GONE);

        videoPanel.listener = new VideoPannel.OnMemberLongPressListener() {
            @Override
            public void onMemberLongPress(String from) {
                // Long press on the user's own tile, matched by bound phone number, switches
                // camera; on anyone else's it opens that member's live list.
                if (AccountData.getInstance().getBindphonenumber().equals(from)) {
                    controlPanel.switchCamera();
                } else {
                    controlPanel.openLiveList(from);
                }
            }
        };

        membersPanel = (MembersPannel) findViewById(R.id.membersPannel);
        membersPanel.setConf(conf);
        membersPanel.itemClickListener = new MembersPannel.OnMemberClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position indexes conf.members directly, so the panel's order must
                // match that list.
                ConfMember2 member = conf.members.get(position);
                confController.onMemberClick(member);
            }
        };

        statusPanel = (StatusPannel)findViewById(R.id.statusPannel);
        controlPanel = (ControlPannel) findViewById(R.id.controlPannel);
        controlPanel.setStatusPannel(statusPanel);
        controlPanel.setCameraView(cameraView);
        controlPanel.setConf(conf);
        controlPanel.transmitListener = new ControlPannel.TransmitStateListener() {
            @Override
            public void onTransmitChanged(boolean on) {
                if (on) {
                    videoPanelLayout.setVisibility(View.VISIBLE);
                    // With a translucent status bar, the top margin moves the video below the
                    // status bar.
                    if (AppConstants.TRANSLUCENT_STATUS_BAR) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoPanelLayout.getLayoutParams();
                        params.topMargin = getResources().getDimensionPixelSize(R.dimen.statusbar_view_height);
                    }
                    voicePanelView.setVisibility(View.GONE);
                } else {
                    videoPanelLayout.setVisibility(View.GONE);
                    voicePanelView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    private void registerListeners() {
        coreListener = new CoreListenerStub() {
            @Override
            public void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState state, String s) {
                 // Without network the state is ignored and only the disconnection message is
                 // shown.
                 if (!NetworkUtil.isNetworkAvailable(ConfActivity.this)) {
                    uiHandler.obtainMessage(1003, R.string.network_disconnection, 0).sendToTarget();
                    return;
                }
                if (state == RegistrationState.Ok) {
                    // Status 0 is sent instead of a string resource after a successful
                    // registration, then the conference is refreshed.
                    uiHandler.obtainMessage(1003, 0, 0).sendToTarget();
                    uiHandler.sendEmptyMessage(1006);
                    // When the registration is successful, a call is initiated
                    // unless the conference call is already under way
                    try {
                        Call currentCall = CallManager.getCore().getCurrentCall();

                        synchronized (conferenceLock) {
                            if (isCurrentConfCall(currentCall)) {
                                Call.State callState = currentCall.getState();
                                // Outgoing or connected states mean the room call is already being
                                // set up, so nothing more is done.
                                if (callState == Call.State.OutgoingInit || callState == Call.State.OutgoingEarlyMedia
                                        || callState == Call.State.OutgoingProgress || callState == Call.State.OutgoingRinging
                                        || callState == Call.State.Connected) {
                                    return;
                                } else if (callState == Call.State.StreamsRunning) {
                                    // A call with running streams only needs the control panel
                                    // restored.
                                    uiHandler.sendEmptyMessage(1005);
                                } else {
                                    // Any other state of the room call places a fresh outgoing
                                    // call with the room id and name.
                                    new OutgoingCallTask().execute(new String[]{roomId, roomName});
                                }
                            } else {
                                // The current call belongs to another room, so the screen closes
                                // without releasing it.
                                finish();
                            }
                        }
                    } catch (Throwable e) {
                        Log.logThrowable(e);
                    }
                } else if (state ==  RegistrationState.Progress) {
                    uiHandler.obtainMessage(1003, R.string.sipcall_conf_registering, 0).sendToTarget();
                } else if (state == RegistrationState.None) {
                    uiHandler.obtainMessage(1003, R.string.sipcall_conf_registernone, 0).sendToTarget();
                } else if (state == RegistrationState.Failed) {
                    uiHandler.obtainMessage(1003, R.string.sipcall_conf_registerfail, 0).sendToTarget();
                }
            }

            @Override
            public void onCallStateChanged(Core core, Call call, Call.State state, String message) {

                // Both names stay empty when there is no call.
                String sipTo = "";
                String sipFrom = "";
                if(call != null) {
                    sipTo = call.getCallLog().getToAddress().getUsername();
                    sipFrom = call.getCallLog().getFromAddress().getUsername();
                }

               // Events for other rooms' calls are ignored; the match is by substring, e.g. roomId
               // "123" matches a username "conf123".
               if (sipFrom.indexOf(roomId) >= 0 || sipTo.indexOf(roomId) >= 0) {
               } else return;

                // Error and End both leave through exitConf, which releases the call in onDestroy.
                if (state == Call.State.Error) {
                    exitConf();
                    return;
                } else if (state == Call.State.End) {
                    exitConf();
                    return;
                }

                // With no calls left the screen exits unless the wait dialog is showing.
                if (CallManager.getCallsCount() == 0) {
                    if (waitDialog == null || !waitDialog.isShowing()) {
                        exitConf();
                    }
                    return;
                }

                if (state == Call.State.IncomingReceived) {
                } else if (state == Call.State.OutgoingInit) {
                    uiHandler.obtainMessage(1003, R.string.sipcall_conf_entering, 0).sendToTarget();
                } else if (state == Call.State.StreamsRunning) {
                    // Running streams restore the controls, refresh the conference and clear the
                    // status text.
                    uiHandler.sendEmptyMessage(1005);
                    // update conf state
                    uiHandler.sendEmptyMessage(1006);
                    uiHandler.obtainMessage(1003, 0, 0).sendToTarget();
                }

                if (state == Call.State.UpdatedByRemote) {
                    // With video disabled in preferences, a remote update is declined at once.
                    if (!LinphonePreferences.instance().isVideoEnabled()) {
                        acceptVideoUpdate(false);
                        return;
                    }

                    boolean remoteVideo = call.getRemoteParams().videoEnabled();
                    boolean alreadyAcceptedOrDeniedVideo =  call.getCurrentParams().videoEnabled();
                    boolean autoAcceptCameraPolicy = LinphonePreferences.instance().shouldAutomaticallyAcceptVideoRequests();

                    // Remote video requested, not yet in the current params, no auto-accept and no
                    // local conference: a 30000 ms timer ticking every 1000 ms declines the update
                    // when it finishes; the ticks themselves do nothing.
                    if (remoteVideo && !alreadyAcceptedOrDeniedVideo && !autoAcceptCameraPolicy && !CallManager.getCore().isInConference()) {
                        // auto decline
                        autoDeclineTimer = new CountDownTimer(30000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                acceptVideoUpdate(false);
                            }
                        }.start();
                    }
                }
            }
        };
        // Three registrations, each undone in onDestroy.
        CallManager.addListener(coreListener);
        MyApplication.getInstance().addListener("LISTENER_IM_CONF_LIVE", this);
        ConfServiceManager.getInstance().getConnection().addVideoConfListener(this);
    }

    private void exitConf() {
        shouldReleaseCall = true;
        finish();
    }

    private void acceptVideoUpdate(boolean accept) {
        // Passing false declines the remote call update.
        CallManager.getCallHandler().acceptCallUpdate(accept);
    }

    @Override
    public void onLiveListUpdated(HashMap<String, String> data) {
        // The local roomId shadows the field; only messages for this activity's room are handled.
        String roomId = data.get("conf_id");
        if (this.roomId.equals(roomId)) {
            ArrayList<ConfMember> liveList = new ArrayList<>();
            ArrayList<ConfMember> unliveList = new ArrayList<>();

            // Each list arrives as Base64 text holding a JSON array of objects with "user" and
            // "live_url"; the bytes become a String with the platform default charset.
            String liveDataArray = new String(Base64Util.decode(data.get("live_list")));
            String unliveDataArray = new String(Base64Util.decode(data.get("unlive_list")));

            if (!TextUtils.isEmpty(liveDataArray)) {
                JSONArray array = null;
                try {
                    array = new JSONArray(liveDataArray);
                    // On malformed JSON the exception is printed and members parsed before it stay
                    // in the list.
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i< array.length(); i++) {
                            ConfMember c = new ConfMember();
                            c.mobile = array.getJSONObject(i).getString("user");
                            c.name = contactNameResolver.getName(c.mobile);
                            c.liveUrl = array.getJSONObject(i).getString("live_url");
                            liveList.add(c);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Posted even when empty, so applyLiveList clears the previous live list.
            uiHandler.obtainMessage(1001, liveList).sendToTarget();

            if (!TextUtils.isEmpty(unliveDataArray)) {
                JSONArray array = null;
                try {
                    array = new JSONArray(unliveDataArray);
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            ConfMember c = new ConfMember();
                            c.mobile = array.getJSONObject(i).getString("user");
                            c.name = contactNameResolver.getName(c.mobile);
                            c.liveUrl = array.getJSONObject(i).getString("live_url");
                            unliveList.add(c);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Posted even when empty, clearing the previous non-live list in applyUnliveList.
            uiHandler.obtainMessage(1002, unliveList).sendToTarget();
        }
    }

    @Override
    public void onMembersRefresh() {
        membersPanel.refreshMembers();
    }

    private void applyLiveList(ArrayList<ConfMember> liveList) {
        // The lists are refilled in place rather than replaced, and the conf is handed to the
        // video panel again to pick up the change.
        conf.liveList.clear();
        conf.liveList.addAll(liveList);
        videoPanel.setConf(conf);
    }

    private void applyUnliveList(ArrayList<ConfMember> unliveList) {
        conf.unliveList.clear();
        conf.unliveList.addAll(unliveList);
    }

    @Override
    public void startConf(String from, String to) {
        // Start and update events from the video conference connection both just queue a
        // conference refresh.
        uiHandler.sendEmptyMessage(1006);
    }

    @Override
    public void updConf(SIXmppVideoConfInfo updData) {
        uiHandler.sendEmptyMessage(1006);
    }

    @Override
    public void initConf(ArrayList<SIXmppVideoConfInfo> list) {
    }

    @Override
    public void endConf(String confId) {
    }

    /**
     * A call matches when either SIP username contains roomId; any exception while reading the
     * call log counts as no match.
     */
    private boolean isCurrentConfCall(Call call) {
        try {
            String sipTo = "";
            String sipFrom = "";
            if (call != null) {
                sipTo = call.getCallLog().getToAddress().getUsername();
                sipFrom = call.getCallLog().getFromAddress().getUsername();
            }
             return sipFrom.indexOf(roomId) >= 0 || sipTo.indexOf(roomId) >= 0;
        } catch (Throwable e) {
             return false;
        }
    }

    class UiHandler extends Handler {
        WeakReference<ConfActivity> activityRef;

        UiHandler(ConfActivity activity) {
            activityRef = new WeakReference<ConfActivity>(activity);
        }

        @Override
        public void  handleMessage(Message msg) {
            // Cases 1001 to 1003 go through the weak reference, while 1005 and 1006 reach the
            // enclosing activity directly.
            ConfActivity activity = activityRef.get();
            switch (msg.what) {
                case 1001:
                    activity.applyLiveList((ArrayList<ConfMember>) msg.obj);
                    break;
                case 1002:
                    activity.applyUnliveList((ArrayList<ConfMember>) msg.obj);
                    break;
                case 1003:
                    activity.statusPanel.setStatus(msg.arg1);
                    break;
                case 1005:
                    ConfActivity.this.controlPanel.restoreState();
                    break;
                case 1006:
                    ConfActivity.this.confController.refreshConf();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Raw AsyncTask started with {roomId, roomName}; like the tasks in MeetingMemberActivity, the
     * String[] array arrives as params.
     */
    class OutgoingCallTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] args) {
            return placeOutgoingCall((String[]) args);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((String) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            handleProgress((Integer[]) values);
        }

        /**
         * Always returns an empty string and logs any error; call progress is followed through
         * onCallStateChanged, and onResult and handleProgress do nothing.
         */
        protected String placeOutgoingCall(String... args) {
            try {
                // startCall
                CallManager.getCallHandler().newOutgoingCall(args[0], args[1]);
            } catch (Throwable e) {
                 Log.logThrowable(e);
            }
            return "";
        }

        protected void onResult(String result) {
        }

        protected void handleProgress(Integer... progress) {
        }
    }
}
