/*
 * Bottom control bar for a conference call: it toggles the mic, the speaker route, outgoing
 * transmission and the camera, hangs up, and publishes the camera as an RTMP stream through
 * SrsPublisher. The flags micOn, speakerOn, transmitting, cameraOn, videoEnabled and
 * transmitEnabled decide which icons show and when startStreaming runs. rtmpState is set from the
 * publisher's callbacks and stops startStreaming from starting a second push while one is
 * connecting, connected or publishing. Encoder and RTMP errors turn the camera off and stop the
 * stream on the UI thread, and a background thread retries streaming every 10 seconds while
 * transmission and video are wanted. setCameraView must run before any streaming call, and the
 * hosting context must be an Activity.
 */
package com.ralreno.oncon.app.conf;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.ossrs.yasea.SrsCameraView;
import net.ossrs.yasea.SrsEncodeHandler;
import net.ossrs.yasea.SrsPublisher;

import org.linphone.core.Core;

import unnamed.CallManager;
import unnamed.CallRecord;
import unnamed.CallActionHolder;
import unnamed.ConfInfo;
import unnamed.ConfNotifier;
import unnamed.cmp;

public class ControlPannel extends LinearLayout
        implements cmp.a, SrsEncodeHandler.SrsEncodeListener {
    private StatusPannel statusPannel;
    View muteButton;
    View speakerButton;
    View transmitButton;
    View cameraButton;

    ImageView muteIcon;
    ImageView speakerIcon;
    ImageView transmitIcon;
    ImageView cameraIcon;

    /**
     * Label colour that always goes with the "h"-suffixed icon: for mute that is the mic-off
     * state, and for speaker, transmit and camera it is the on state.
     */
    private static final int inactiveColor = Color.parseColor("#dfdfdf");

    TextView muteLabel;
    TextView speakerLabel;
    TextView transmitLabel;
    TextView cameraLabel;

    ImageView hangUpButton;

    ConfNotifier callHelper;

    /**
     * Camera state as shown: toggleCamera flips it, cameraOff forces it false, and the heartbeat
     * and startTransmit force it true.
     */
    boolean cameraOn = true;

    /**
     * The camera button sets this wish for video, separate from cameraOn. The heartbeat and
     * transmit paths turn the camera back on only while it is true, so a camera the user switched
     * off stays off.
     */
    boolean videoEnabled = true;

    /**
     * Static, so the mic and speaker choices outlive this view and are shared by every instance.
     * restoreState and initCallState reapply speakerOn to the audio router and reread micOn from
     * the core.
     */
    static boolean micOn;
    static boolean speakerOn = true;

    public static interface TransmitStateListener {
        void onTransmitChanged(boolean enabled);
    }

    public static interface CameraStateListener {
        void onCameraChanged(boolean enabled);
    }

    public TransmitStateListener transmitListener;

    public CameraStateListener cameraListener;

    /**
     * transmitEnabled is the user's choice from the transmit button, and transmitting is the state
     * shown and reported to transmitListener. autoTransmit acts only when the first is true and
     * the second false.
     */
    boolean transmitEnabled = true;
    boolean transmitting = false;

    private SrsPublisher publisher;
    private SrsCameraView cameraView;

    /**
     * Loop flag for the heartbeat thread; stopHeartbeat clears it and interrupts the thread.
     */
    private AtomicBoolean keepAlive = new AtomicBoolean(true);
    private Thread heartbeatThread = null;

    /**
     * Starts at DISCONNECTED, one of the states in which startStreaming is allowed to push.
     */
    private AtomicInteger rtmpState = new AtomicInteger(DISCONNECTED);


    ConfInfo conf;

    public ControlPannel(Context context) {
        super(context);
        initView();
    }

    public ControlPannel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ControlPannel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ControlPannel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_conf_control_pannel, this);

        muteButton = findViewById(R.id.mute);
        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMic();
            }
        });

        speakerButton = findViewById(R.id.speaker);
        speakerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSpeaker();
            }
        });

        transmitButton = findViewById(R.id.transmit);
        transmitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user's wish is recorded before toggleTransmit flips the shown state, so a
                // later autoTransmit respects an explicit off.
                transmitEnabled = !transmitEnabled;
                toggleTransmit();
            }
        });

        cameraButton = findViewById(R.id.camera);
        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // videoEnabled is set to the state the camera is about to enter, before
                // toggleCamera flips cameraOn.
                if (cameraOn) {
                    videoEnabled = false;
                } else {
                    videoEnabled = true;
                }
                toggleCamera();
            }
        });

        muteIcon = (ImageView) findViewById(R.id.muteIV);
        speakerIcon = (ImageView) findViewById(R.id.speakerIV);
        transmitIcon = (ImageView) findViewById(R.id.transmitIV);
        cameraIcon = (ImageView) findViewById(R.id.cameraIV);

        muteLabel = (TextView) findViewById(R.id.muteTV);
        speakerLabel = (TextView) findViewById(R.id.speakerTV);
        transmitLabel = (TextView) findViewById(R.id.transmitTV);
        cameraLabel = (TextView) findViewById(R.id.cameraTV);

        hangUpButton = (ImageView) findViewById(R.id.hangUp);
        hangUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A call still marked NO_ANSWER is recorded as CANCEL when hung up from here.
                    if (CallRecord.CallOpType.NO_ANSWER == CallActionHolder.getInstance().currentRecord.opType) {
                        CallActionHolder.getInstance().currentRecord.opType = CallRecord.CallOpType.CANCEL;
                    }
                    // Streaming and call teardown run only while a call exists; the activity is
                    // finished in both cases.
                    if (CallManager.getCallsCount() != 0) {
                        stopStreaming();
                        endCall();
                    }
                    exitActivity();
                } catch (Throwable t) {
                    Log.e(t);
                }
            }
        });


        callHelper = new ConfNotifier(getContext());

        // Every 10 000 ms the heartbeat posts to the UI thread. If transmitEnabled and
        // videoEnabled both hold, it marks the camera on and calls startStreaming, which does
        // nothing while rtmpState is CONNECTING, CONNECTED or PUBLISHING. After an error has set
        // EXITED and turned the camera off, this brings the push back within about 10 s.
        if (heartbeatThread == null || heartbeatThread.getState() == Thread.State.TERMINATED) {
            keepAlive.set(true);
            heartbeatThread = new Thread(new Runnable() {
                public void run() {
                    while (keepAlive.get()) {
                        try {
                            // stopHeartbeat's interrupt throws out of this sleep into the empty
                            // catch. The loop then exits because keepAlive is already false.
                            Thread.sleep(10000);
                            ((Activity)getContext()).runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        if (transmitEnabled && videoEnabled) {
                                            if (!cameraOn) {
                                                cameraOn = true;
                                                updateCameraUi();
                                            }
                                            startStreaming();
                                        }
                                    } catch (Throwable e) {
                                        Log.e(e);
                                    }
                                }
                            });
                        } catch (Throwable t) {

                        }
                    }
                }
            });
            heartbeatThread.start();
        }
    }

    public void setStatusPannel(StatusPannel pannel) {
        this.statusPannel = pannel;
    }

    public void setCameraView(SrsCameraView cameraView) {

        // publisher exists only after this call, so every streaming, recording and orientation
        // method needs it first. This panel is passed to both the encode handler and the cmp given
        // to setRtmpHandler.
        publisher = new SrsPublisher(cameraView);
        this.cameraView = cameraView;
        publisher.setEncodeHandler(new SrsEncodeHandler(this));
        publisher.setRtmpHandler(new cmp(this));
        // Preview runs at 320x480 while the encoded output is 320x320, and only video is sent.
        publisher.setPreviewResolution(320, 480);
        publisher.setOutputResolution(320, 320);
        publisher.setSendVideoOnly(true);
        publisher.startCamera();
    }

    public void setConf(ConfInfo conf) {
        this.conf = conf;
    }

    private void toggleMic() {
        Core core = CallManager.getCore();
        // micOn is flipped here and pushed to the core; getMicEnabled later resyncs it from the
        // core.
        micOn = !micOn;
        core.enableMic(micOn);
        updateMuteIcon();
    }

    private boolean getMicEnabled() {
        micOn = CallManager.getCore().micEnabled();
        return micOn;
    }

    private void enableMuteButton() {
        muteButton.setEnabled(true);
    }


    private void updateMuteIcon() {
        if (micOn) {
            muteIcon.setImageResource(R.drawable.ic_conf_mute);
            muteLabel.setTextColor(Color.WHITE);
        } else {
            muteIcon.setImageResource(R.drawable.ic_conf_mute_h);
            muteLabel.setTextColor(inactiveColor);
        }
    }


    private void toggleSpeaker() {
        speakerOn = !speakerOn;
        routeAudio();
        updateSpeakerIcon();
    }

    /**
     * Applies speakerOn to the call audio: speaker when true, headset otherwise.
     */
    private void routeAudio() {
        if (speakerOn) {
            CallManager.getAudioRouter().routeAudioToSpeaker();
        } else {
            CallManager.getAudioRouter().routeAudioToHeadset();
        }
    }

    private void enableSpeakerButton() {
        speakerButton.setEnabled(true);
    }


    private void updateSpeakerIcon() {
        if (speakerOn) {
            speakerIcon.setImageResource(R.drawable.ic_conf_speakh);
            speakerLabel.setTextColor(inactiveColor);
        } else {
            speakerIcon.setImageResource(R.drawable.ic_conf_speak);
            speakerLabel.setTextColor(Color.WHITE);
        }
    }

    public void switchCamera() {
        // Cycles cameras by index: with 2 cameras, id 1 gives (1 + 1) % 2 = 0, wrapping back to
        // the first.
        publisher.switchCameraFace((publisher.getCamraId() + 1) % Camera.getNumberOfCameras());
    }

    /**
     * Turning on redraws the on state and starts the push. Turning off uses cameraOff for the UI
     * and then stops the push. cameraListener hears the new cameraOn in both cases.
     */
    private void toggleCamera() {
        cameraOn = !cameraOn;
        if (cameraOn) {
            cameraIcon.setImageResource(R.drawable.ic_conf_camerah);
            cameraLabel.setTextColor(inactiveColor);
            cameraLabel.setText(R.string.turn_off_camera);
            startStreaming();
        } else {
            cameraOff();
            stopStreaming();
        }
        if (cameraListener != null) {
            cameraListener.onCameraChanged(cameraOn);
        }
    }

    /**
     * Sets cameraOn and the camera UI to off without touching the stream or notifying
     * cameraListener; callers stop streaming themselves.
     */
    private void cameraOff() {
        cameraOn = false;
        cameraIcon.setImageResource(R.drawable.ic_conf_camera);
        cameraLabel.setTextColor(Color.WHITE);
        cameraLabel.setText(R.string.turn_on_camera);
    }

    public void showCameraButton() {
        cameraButton.setVisibility(VISIBLE);
    }

    public void hideCameraButton() {
        cameraButton.setVisibility(GONE);
    }

    public void updateCameraUi() {
        if (cameraOn) {
            cameraIcon.setImageResource(R.drawable.ic_conf_camerah);
            cameraLabel.setTextColor(inactiveColor);
            cameraLabel.setText(R.string.turn_off_camera);
        } else {
            cameraIcon.setImageResource(R.drawable.ic_conf_camera);
            cameraLabel.setTextColor(Color.WHITE);
            cameraLabel.setText(R.string.turn_on_camera);
        }
    }

    /**
     * Flips transmitting and tells transmitListener first. Going on shows the camera button; if
     * video is wanted, it turns the camera on through toggleCamera, or just starts the push when
     * the camera is already on. Going off hides the camera button and turns the camera off, which
     * stops the push.
     */
    private void toggleTransmit() {

        transmitting = !transmitting;

        if (transmitListener != null) {
            transmitListener.onTransmitChanged(transmitting);
        }

        if (transmitting) {
            transmitIcon.setImageResource(R.drawable.ic_conf_transmith);
            transmitLabel.setTextColor(inactiveColor);

            showCameraButton();

            if (videoEnabled) {
                if (!cameraOn) {
                    toggleCamera();
                } else {
                    updateCameraUi();
                    startStreaming();
                }
            } else {
                updateCameraUi();
            }




        } else {
            transmitIcon.setImageResource(R.drawable.ic_conf_transmit);
            transmitLabel.setTextColor(Color.WHITE);

            hideCameraButton();

            if (cameraOn) {
                toggleCamera();
            }
        }
    }

    /**
     * Unlike toggleTransmit, this only moves toward transmitting and notifies transmitListener
     * only on a real change. It sets cameraOn directly, so cameraListener is not told, and it
     * calls startStreaming even when videoEnabled is false.
     */
    private void startTransmit() {

        if (!transmitting) {
            transmitting = true;

            if (transmitListener != null) {
                transmitListener.onTransmitChanged(transmitting);
            }
        }

        if (transmitting) {
            transmitIcon.setImageResource(R.drawable.ic_conf_transmith);
            transmitLabel.setTextColor(inactiveColor);

            showCameraButton();

            if (videoEnabled) {
                if (!cameraOn) {
                    cameraOn = true;
                }
            }

            updateCameraUi();
            startStreaming();
        }

    }

    private void enableTransmitButton() {
        transmitButton.setEnabled(true);
    }


    private void updateTransmitIcon() {
        if (transmitting) {
            transmitIcon.setImageResource(R.drawable.ic_conf_transmith);
            transmitLabel.setTextColor(inactiveColor);
        } else {
            transmitIcon.setImageResource(R.drawable.ic_conf_transmit);
            transmitLabel.setTextColor(Color.WHITE);
        }
    }

    /**
     * rtmpState codes stored when the connection goes down; startStreaming may push from either,
     * as it may from STOPED.
     */
    private static final int DISCONNECTED = 5;
    private static final int EXITED = 6;

    private void exitActivity() {
        ((Activity)getContext()).finish();
    }

    private void endCall() {
        CallManager.getCallControl().terminateCurrentCallOrConferenceOrAll();
    }


    /**
     * Resume and pause act only while cameraOn; any failure is logged.
     */
    public void resumeRecording() {
        try {
            if (cameraOn) {
                publisher.resumeRecord();
            }
        } catch (Throwable t) {
            Log.e(t);
        }
    }

    public void pauseRecording() {
        try {
            if (cameraOn) {
                publisher.pauseRecord();
            }
        } catch (Throwable t) {
            Log.e(t);
        }
    }

    /**
     * Stopping publishing also ends the heartbeat, so the push is no longer retried by this panel.
     */
    public void stopPublishing() {
        try {
            publisher.stopPublish();
        } catch (Throwable t) {
            Log.e(t);
        }

        stopHeartbeat();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        publisher.stopEncode();
        publisher.setScreenOrientation(newConfig.orientation);
        publisher.startCamera();
    }

    /*
    * 视频编码时候视频录制事件监听,出现异常时候调用
*/
    @Override
    public void onEncodeIllegalArgumentException(IllegalArgumentException e) {
        // These two messages are only logged and leave rtmpState and the stream as they are. Any
        // other message marks EXITED and tears down through handleError.
        if (e.getMessage().indexOf("Already connected to RTMP server") > -1
                || e.getMessage().indexOf("Current stream object has existed") > -1) {
            Log.e("ControlPannel.onEncodeIllegalArgumentException:"+e.getMessage(), e);
        }
        else {
            rtmpState.set(EXITED);

            handleError(e);
        }
    }

    @Override
    public void onEncodeThrowable(Throwable t) {
        handleError(t);
    }

    /**
     * Posting to the UI thread keeps cameraOff and stopStreaming on the thread that owns the
     * views, whichever thread reports t. Failures inside are discarded, so reporting an error
     * cannot raise another.
     */
    private void handleError(final Throwable t) {
        try {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        cameraOff();
                        stopStreaming();
                    } catch (Throwable e) {
                    }
                }
            });
            Log.e("ControlPannel.handleThrowable:" + t.getMessage(), t);
        } catch (Throwable e) {

        }
    }

    // RTMP connection states.
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int PUBLISHING = 3;
    private static final int STOPED = 4;

    /**
     * This and the next four overrides only record a state in rtmpState, plus a log line.
     * startStreaming reads that state to refuse a new push while CONNECTING, CONNECTED or
     * PUBLISHING.
     */
    @Override
    public void a(final String msg) {
        rtmpState.set(CONNECTING);
        Log.d("ControlPannel.onRtmpConnecting:" + msg);
    }

    @Override
    public void b(String msg) {
        rtmpState.set(CONNECTED);
        Log.d("ControlPannel.onRtmpConnected:" + msg);
    }

    @Override
    public void i() {
        rtmpState.set(PUBLISHING);
    }

    @Override
    public void k() {
        rtmpState.set(STOPED);
        Log.d("ControlPannel.onRtmpStopped");
    }

    @Override
    public void l() {
        rtmpState.set(DISCONNECTED);

        Log.d("ControlPannel.onRtmpDisconnected");
    }

    @Override
    public void a(double bitrate) {

    }

    @Override
    public void b(double fps) {

    }

    @Override
    public void c(double sentAudioFrames) {

    }

    @Override
    public void j() {

    }

    /**
     * Socket, I/O, argument and any other throwable errors all mark EXITED, which lets a later
     * startStreaming push again, and tear down through handleError.
     */
    @Override
    public void a(SocketException e) {
        rtmpState.set(EXITED);

        handleError(e);
    }

    @Override
    public void a(IOException e) {
        rtmpState.set(EXITED);

        handleError(e);
    }

    @Override
    public void a(IllegalArgumentException e) {
        rtmpState.set(EXITED);

        handleError(e);
    }

    /**
     * Same two-message filter as onEncodeIllegalArgumentException: those messages are only logged.
     */
    @Override
    public void a(IllegalStateException e) {
        if (e.getMessage().indexOf("Already connected to RTMP server") > -1
                || e.getMessage().indexOf("Current stream object has existed") > -1) {
            Log.e("ControlPannel.onRtmpIllegalStateException:" + e.getMessage(), e);
        }
        else {
            rtmpState.set(EXITED);
            handleError(e);
        }
    }

    @Override
    public void a(Throwable t) {
        rtmpState.set(EXITED);
        handleError(t);
    }

    /**
     * The URL for pushUrl P, bound number N and confId C is P?user=N&conf_id=C/N. The preview is
     * made visible before publishing, and the camera is restarted after.
     */
    private void startStreaming() {
        if (rtmpState.get() == CONNECTING || rtmpState.get() == CONNECTED || rtmpState.get() == PUBLISHING) {
            return;
        }
        cameraView.setVisibility(VISIBLE);
        String rtmpUrl = conf.pushUrl + "?user=" + AccountData.getInstance().getBindphonenumber() + "&conf_id=" + conf.confId + "/" + AccountData.getInstance().getBindphonenumber();
        publisher.startPublish(rtmpUrl);
        publisher.startCamera();
    }

    /**
     * Hides the preview and stops the push without changing cameraOn or rtmpState itself.
     */
    public void stopStreaming() {
        cameraView.setVisibility(INVISIBLE);

        publisher.stopPublish();
    }

    /**
     * Passes conf and from under the keys ConfLiveListActivity reads in initData.
     */
    public void openLiveList(String from) {
        Intent intent = new Intent(this.getContext(), ConfLiveListActivity.class);
        intent.putExtra("conf", conf);
        intent.putExtra("from",from);
        this.getContext().startActivity(intent);
    }

    /**
     * Clearing keepAlive and interrupting the sleep makes the loop exit. initView is the only
     * place that starts the thread, so it is not restarted for this panel.
     */
    public void stopHeartbeat() {
        try {
            if (heartbeatThread != null && heartbeatThread.getState() != Thread.State.TERMINATED) {
                keepAlive.set(false);
                heartbeatThread.interrupt();
            }
        } catch (Throwable t) {
            Log.e(t);
        }
    }

    /**
     * Reapplies the static speaker route, rereads the mic state and redraws the buttons. After
     * 1000 ms it resumes transmitting only if the user left it enabled and it is not already on.
     * The Handler uses the calling thread's Looper, and the delayed task touches views, so that
     * thread should be the UI thread.
     */
    public void restoreState() {
        routeAudio();
        getMicEnabled();

        refreshAllUi();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                autoTransmit();
            }
        }, 1000);
    }

    /**
     * Same setup as restoreState, but after 1000 ms it starts transmitting in every case through
     * startTransmit.
     */
    public void initCallState() {
        routeAudio();
        getMicEnabled();

        refreshAllUi();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startTransmit();
            }
        }, 1000);
    }

    /**
     * Enables the mute, speaker and transmit buttons and redraws their icons from the current
     * flags; the camera button is left to the transmit logic.
     */
    private void refreshAllUi() {
        enableMuteButton();
        updateMuteIcon();

        enableSpeakerButton();
        updateSpeakerIcon();

        enableTransmitButton();
        updateTransmitIcon();
    }

    private void autoTransmit() {
        if (transmitEnabled && !transmitting) {
            toggleTransmit();
        }
    }

    @Override
    public void onNetworkResume() {

    }

    @Override
    public void onNetworkWeak() {

    }
}
