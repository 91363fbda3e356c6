/*
 * Follows the core's current call: a core listener closes the screen when its call ends or fails,
 * picks the pane once streams run and accepts changes the other side asks for. A ticker posted
 * while the screen is resumed refreshes the name and duration each second. showPane picks the
 * voice or video pane, handing over to VideoCallActivity when video must show on the plain screen,
 * and the two setters record which pane is in place so that it is not replaced again. The buttons
 * act on the core's current call through CallManager.
 */
package com.ralreno.oncon.app.sip.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.app.im.ui.VideoCallActivity;

import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.settings.LinphonePreferences;
import org.linphone.utils.LinphoneUtils;

import unnamed.CallActionHolder;
import unnamed.CallManager;
import unnamed.CallRecord;
import unnamed.ContactManager2;

/**
 * The screen of a one-to-one SIP call: the other party, how long the call runs, the voice pane (AudioCallFragment),
 * mute, speaker, video on and off, and hang-up. A call with video shows in the video call screen (VideoCallActivity,
 * the video pane, VideoCallFragment; a touch on the video shows or hides the controls). It closes when its call ends.
 */
public class IncallActivity extends FragmentBaseActivity implements View.OnClickListener {

    /**
     * At most one of these is set, by the setters; showPane checks them before putting in a new
     * pane.
     */
    private AudioCallFragment audioCallFragment;
    private VideoCallFragment videoCallFragment;
    private TextView nameView;
    private TextView statusView;
    private View controls;
    private CompoundButton videoButton;
    /** the call this screen shows */
    private Call call;
    private final Handler handler = new Handler();

    /**
     * Refreshes the status, then posts itself again 1000 ms later; onResume starts it and onPause
     * removes it, so it runs only while the screen is shown.
     */
    private final Runnable tick = new Runnable() {
        public void run() {
            refreshStatus();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Registered in onCreate and removed in onDestroy.
     */
    private final CoreListenerStub listener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            if (state == Call.State.End || state == Call.State.Error) {
                // Only the call taken in onCreate closes the screen; another call ending leaves it
                // open.
                if (call == IncallActivity.this.call) {
                    finish();
                }
            } else if (state == Call.State.StreamsRunning) {
                // Once media flows, the pane follows whether the running streams carry video.
                showPane(call.getCurrentParams().videoEnabled());
            } else if (state == Call.State.UpdatedByRemote) {
                // A change asked for by the other side is accepted, with video as the local
                // preference sets it.
                CallManager.getCallHandler().acceptCallUpdate(LinphonePreferences.instance().isVideoEnabled());
            }
            refreshStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incall);
        nameView = (TextView) findViewById(R.id.incall_name);
        statusView = (TextView) findViewById(R.id.incall_status);
        controls = findViewById(R.id.incall_controls);
        videoButton = (CompoundButton) findViewById(R.id.incall_video);
        findViewById(R.id.incall_hang_up).setOnClickListener(this);
        findViewById(R.id.incall_mute).setOnClickListener(this);
        findViewById(R.id.incall_speaker).setOnClickListener(this);
        videoButton.setOnClickListener(this);
        Core core = CallManager.getCore();
        // Null when there is no core or no current call, in which case the voice pane shows.
        call = core == null ? null : core.getCurrentCall();
        CallManager.addListener(listener);
        // what runs once answered, what this side offers until then
        showPane(call != null
                && (LinphoneUtils.isCallEstablished(call) ? call.getCurrentParams() : call.getParams()).videoEnabled());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // post runs the first refresh at once, then the tick repeats every second.
        handler.post(tick);
    }

    @Override
    protected void onPause() {
        // Removes the pending tick so that it stops posting itself while the screen is away.
        handler.removeCallbacks(tick);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        CallManager.removeListener(listener);
        super.onDestroy();
    }

    private void showPane(boolean video) {
        // A closing screen puts in no pane, for example after a hand-over to the video screen.
        if (isFinishing()) {
            return;
        }
        // Video on the plain screen hands the call over to VideoCallActivity and closes this one;
        // there, being that class, the code goes on to the pane below.
        if (video && !(this instanceof VideoCallActivity)) {
            startActivity(new Intent(this, VideoCallActivity.class));
            finish();
            return;
        }
        videoButton.setChecked(video);
        // Returns when the wanted pane is already in place; for example video true with
        // videoCallFragment set.
        if (video ? videoCallFragment != null : audioCallFragment != null) {
            return;
        }
        Fragment pane = video ? new VideoCallFragment() : new AudioCallFragment();
        // commitAllowingStateLoss lets this run from the core listener even after the screen's
        // state is saved, where commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.incall_content, pane).commitAllowingStateLoss();
    }

    public void setAudioCallFragment(AudioCallFragment fragment) {
        audioCallFragment = fragment;
        // Clearing the other one keeps one pane recorded at most.
        videoCallFragment = null;
    }

    public void setVideoCallFragment(VideoCallFragment fragment) {
        videoCallFragment = fragment;
        audioCallFragment = null;
    }

    public void onAudioCallFragmentStart() {
        controls.setVisibility(View.VISIBLE);
        refreshStatus();
    }

    public void onVideoTouched() {
        // INVISIBLE keeps the controls' space, so the layout does not jump when they reappear.
        controls.setVisibility(controls.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }

    private void refreshStatus() {
        Core core = CallManager.getCore();
        // The core's current call, which can differ from the call field taken in onCreate.
        Call call = core == null ? null : core.getCurrentCall();
        if (call == null) {
            return;
        }
        String name = call.getRemoteAddress().getDisplayName();
        // The address's display name is used, and when it is empty the name is looked up by the
        // address's user name.
        nameView.setText(TextUtils.isEmpty(name)
                ? ContactManager2.getInstance().getNameResolver().getName(call.getRemoteAddress().getUsername()) : name);
        // formatElapsedTime takes seconds; a call running 75 seconds shows "01:15", and any state
        // before StreamsRunning shows the calling text.
        statusView.setText(call.getState() == Call.State.StreamsRunning
                ? DateUtils.formatElapsedTime(call.getDuration()) : getString(R.string.incall_calling));
    }

    @Override
    public void onClick(View v) {
        Core core = CallManager.getCore();
        Call call = core == null ? null : core.getCurrentCall();
        int id = v.getId();
        if (id == R.id.incall_hang_up) {
            // A call still unanswered when hung up is recorded as cancelled.
            CallRecord record = CallActionHolder.getInstance().currentRecord;
            if (record != null && record.opType == CallRecord.CallOpType.NO_ANSWER) {
                record.opType = CallRecord.CallOpType.CANCEL;
            }
            // Hang-up closes the screen even with no core to end the call.
            if (core != null) {
                CallManager.getCallControl().terminateCurrentCallOrConferenceOrAll();
            }
            finish();
        } else if (core == null) {
            return;
        } else if (id == R.id.incall_mute) {
            core.enableMic(!core.micEnabled());
        } else if (id == R.id.incall_speaker) {
            // The click has already toggled the button, so its new state picks the route.
            if (((CompoundButton) v).isChecked()) {
                CallManager.getAudioRouter().routeAudioToSpeaker();
            } else {
                CallManager.getAudioRouter().routeAudioToHeadset();
            }
        } else if (id == R.id.incall_video && call != null) {
            // With video running, the call is updated with video off; otherwise CallManager adds
            // video. Either way the pane changes once the core reports StreamsRunning.
            if (call.getCurrentParams().videoEnabled()) {
                CallParams params = call.getParams();
                params.enableVideo(false);
                core.updateCall(call, params);
            } else {
                CallManager.getInstance().addVideo();
            }
        }
    }
}
