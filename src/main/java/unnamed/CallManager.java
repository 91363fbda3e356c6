package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.app.sip.ui.IncomingCallActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;

/**
 * The SIP call manager: the SIP engine's core of the logged-in account, made at the IM login (start) and registered
 * under the bound phone number; it follows whether the network can be reached. It places calls, answers them,
 * routes the sound, switches the camera and ends calls (the call handler, call control, audio router and video
 * manager are this one object). Each call gets a CallRecord (CallActionHolder.currentRecord), reported when the
 * call ends; a call coming in opens the incoming-call screen.
 */
public class CallManager {

    private static CallManager instance;

    /** listeners added before the core is made, handed to it when it is */
    private static final ArrayList<CoreListenerStub> pending = new ArrayList<CoreListenerStub>();

    private final Context context;

    private final Core core;

    private boolean networkReachable;

    private final HashMap<Call, CallRecord> records = new HashMap<Call, CallRecord>();

    private final CoreListenerStub callListener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core lc, Call call, Call.State state, String message) {
            onCallState(call, state);
        }
    };

    /** makes the core of the account (its SIP user name: the bound phone number) and registers it */
    public static void start(Context context, String username) {
        synchronized (CallManager.class) {
            stop();
            instance = new CallManager(context.getApplicationContext());
        }
        instance.register(username);
    }

    /** ends the calls and the registration */
    public static synchronized void stop() {
        if (instance != null) {
            instance.core.stop();
            instance = null;
        }
    }

    private CallManager(Context context) {
        this.context = context;
        core = Factory.instance().createCore(null, null, context);
        core.addListener(callListener);
        for (CoreListenerStub l : pending) {
            core.addListener(l);
        }
        pending.clear();
    }

    private void register(String username) {
        ProxyConfig config = core.createProxyConfig();
        config.setIdentityAddress(Factory.instance().createAddress(username));
        core.addProxyConfig(config);
        core.setDefaultProxyConfig(config);
        updateNetworkReachability();
        core.refreshRegisters();
    }

    public static boolean isInstantiated() {
        return instance != null;
    }

    public static CallManager getInstance() {
        return instance;
    }

    public static synchronized Core getCore() {
        return instance == null ? null : instance.core;
    }

    public static synchronized void addListener(CoreListenerStub listener) {
        if (instance == null) {
            pending.add(listener);
        } else {
            instance.core.addListener(listener);
        }
    }

    public static synchronized void removeListener(CoreListenerStub listener) {
        pending.remove(listener);
        if (instance != null) {
            instance.core.removeListener(listener);
        }
    }

    public static int getCallsCount() {
        Core core = getCore();
        return core == null ? 0 : core.getCallsNb();
    }

    public static CallManager getAudioRouter() {
        return instance;
    }

    public static CallManager getCallControl() {
        return instance;
    }

    public static CallManager getCallHandler() {
        return instance;
    }

    public static CallManager getVideoManager() {
        return instance;
    }

    /** the incoming-call screen found no call ringing: it had ended before the screen came up */
    public static void onIncomingCallMissing() {
        Log.d(AppConstants.LOG_TAG, "incoming call missing: calls " + getCallsCount());
    }

    public void updateNetworkReachability() {
        networkReachable = NetworkUtil.isNetworkAvailable(MyApplication.getInstance());
        core.setNetworkReachable(networkReachable);
    }

    /** answers a ringing call, with video when the caller offers it */
    public boolean acceptCall(Call call) {
        if (call == null) {
            return false;
        }
        Call.State state = call.getState();
        if (state != Call.State.IncomingReceived && state != Call.State.IncomingEarlyMedia) {
            return false;
        }
        CallParams params = core.createCallParams(call);
        params.enableVideo(call.getRemoteParams().videoEnabled());
        call.acceptWithParams(params);
        return true;
    }

    /** asks to add video to the current call */
    public void addVideo() {
        Call call = core.getCurrentCall();
        if (call != null) {
            CallParams params = call.getParams();
            params.enableVideo(true);
            core.updateCall(call, params);
        }
    }

    /** after a conference: the sound back to the earpiece, the mic on */
    public void release() {
        routeAudioToHeadset();
        core.enableMic(true);
    }

    public void routeAudioToSpeaker() {
        audioManager().setSpeakerphoneOn(true);
    }

    public void routeAudioToHeadset() {
        audioManager().setSpeakerphoneOn(false);
    }

    private AudioManager audioManager() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void terminateCurrentCallOrConferenceOrAll() {
        Call call = core.getCurrentCall();
        if (call != null) {
            call.terminate();
        } else {
            core.terminateAllCalls();
        }
    }

    /** answers the far side's request to change the current call: with its video, or keeping ours off */
    public void acceptCallUpdate(boolean accept) {
        Call call = core.getCurrentCall();
        if (call != null && call.getState() == Call.State.UpdatedByRemote) {
            CallParams params = call.getParams();
            params.enableVideo(accept && call.getRemoteParams().videoEnabled());
            call.acceptUpdate(params);
        }
    }

    /** a voice call to the SIP user name */
    public Call newOutgoingCall(String to, String displayName) {
        return newOutgoingCall(to, displayName, false);
    }

    public Call newOutgoingCall(String to, String displayName, boolean video) {
        Address address = Factory.instance().createAddress(to);
        address.setDisplayName(displayName);
        CallParams params = core.createCallParams(null);
        params.enableVideo(video);
        return core.inviteAddressWithParams(address, params);
    }

    /** the next camera; the current call takes it */
    public void switchCamera() {
        String[] devices = core.getVideoDevicesList();
        int i = 0;
        while (i < devices.length && !devices[i].equals(core.getVideoDevice())) {
            i++;
        }
        core.setVideoDevice(devices[(i + 1) % devices.length]);
        Call call = core.getCurrentCall();
        if (call != null && call.getCurrentParams().videoEnabled()) {
            core.updateCall(call, call.getParams());
        }
    }

    private void onCallState(Call call, Call.State state) {
        CallActionHolder holder = CallActionHolder.getInstance();
        if (state == Call.State.OutgoingInit || state == Call.State.IncomingReceived) {
            CallRecord record = new CallRecord();
            record.opType = CallRecord.CallOpType.NO_ANSWER;
            boolean video = state == Call.State.OutgoingInit ? call.getParams().videoEnabled()
                    : call.getRemoteParams().videoEnabled();
            record.callType = video ? CallRecord.CallMediaType.VIDEO : CallRecord.CallMediaType.VOICE;
            record.callId = UUID.randomUUID().toString();
            record.peerNumber = call.getRemoteAddress().getUsername();
            record.direction = call.getDir();
            record.startTimeInMil = System.currentTimeMillis();
            records.put(call, record);
            holder.currentRecord = record;
            if (state == Call.State.IncomingReceived) {
                Intent intent = new Intent(context, IncomingCallActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if (state == Call.State.StreamsRunning) {
            CallRecord record = records.get(call);
            if (record != null && record.opType == CallRecord.CallOpType.NO_ANSWER) {
                record.opType = CallRecord.CallOpType.ANSWER;
                record.streamStartTimeInMil = System.currentTimeMillis();
            }
        } else if (state == Call.State.End || state == Call.State.Error) {
            CallRecord record = records.remove(call);
            if (record != null) {
                if (record.opType == CallRecord.CallOpType.ANSWER) {
                    record.opType = CallRecord.CallOpType.HANGUP;
                    record.endCallTimeInMil = System.currentTimeMillis();
                }
                holder.currentRecord = record;
                new Thread(new Runnable() {
                    public void run() {
                        CallActionHolder.report(record);
                    }
                }).start();
            }
        }
    }
}
