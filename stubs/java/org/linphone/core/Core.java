package org.linphone.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for liblinphone's Core (the SIP engine, which no registry serves): the calls in memory, the account's
 * registration, mic, video windows and camera, and the listeners it tells of calls and registration (on the main
 * thread, as the engine's iterate does). The SIP server and whatever it reaches are the far side: a registrar in this
 * process (registered) and the FarSide handlers (addFarSide) that take the calls placed to them and place calls to a
 * registered core (receiveCall).
 */
public class Core {

    /** the far side of calls: a handler claims the calls it serves and hears how they go on */
    public interface FarSide {
        /** a call placed by a core; true when this handler takes it (it then rings, answers or refuses) */
        boolean invited(Call call);

        /** a call this handler took or placed changed state */
        void changed(Call call, Call.State state);
    }

    private static final List<FarSide> farSides = new CopyOnWriteArrayList<FarSide>();
    private static final Map<String, Core> registrar = new ConcurrentHashMap<String, Core>();

    public static void addFarSide(FarSide farSide) {
        farSides.add(farSide);
    }

    public static void removeFarSide(FarSide farSide) {
        farSides.remove(farSide);
    }

    /** the core registered under the user name, or null */
    public static Core registered(String username) {
        return registrar.get(username);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<CoreListenerStub> listeners = new CopyOnWriteArrayList<CoreListenerStub>();
    private final List<Call> calls = new CopyOnWriteArrayList<Call>();
    private ProxyConfig proxyConfig;
    private boolean reachable = true;
    private boolean mic = true;
    private Object videoWindow;
    private final String[] videoDevices = {"FrontFacingCamera", "BackFacingCamera"};
    private String videoDevice = videoDevices[0];

    Core() {
    }

    /** runs on the main thread: now when called there, else posted */
    void run(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }

    public void addListener(CoreListenerStub listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CoreListenerStub listener) {
        listeners.remove(listener);
    }

    void changed(Call call, Call.State state, String message) {
        for (CoreListenerStub l : listeners) {
            l.onCallStateChanged(this, call, state, message);
        }
        if (call.farSide != null) {
            call.farSide.changed(call, state);
        }
    }

    void removed(Call call) {
        calls.remove(call);
    }

    public ProxyConfig createProxyConfig() {
        return new ProxyConfig();
    }

    public void addProxyConfig(ProxyConfig config) {
        proxyConfig = config;
    }

    public void setDefaultProxyConfig(ProxyConfig config) {
        proxyConfig = config;
    }

    private String username() {
        return proxyConfig == null || proxyConfig.getIdentityAddress() == null ? null
                : proxyConfig.getIdentityAddress().getUsername();
    }

    private void registration(final RegistrationState state, final String message) {
        run(new Runnable() {
            public void run() {
                if (proxyConfig == null) {
                    return;
                }
                for (CoreListenerStub l : listeners) {
                    l.onRegistrationStateChanged(Core.this, proxyConfig, state, message);
                }
            }
        });
    }

    /** registers the account with the registrar: Progress, then Ok (or Failed without a user name) */
    public void refreshRegisters() {
        if (proxyConfig == null || !reachable) {
            return;
        }
        registration(RegistrationState.Progress, "Registration in progress");
        main.post(new Runnable() {
            public void run() {
                String user = username();
                if (TextUtils.isEmpty(user)) {
                    registration(RegistrationState.Failed, "No identity");
                } else if (reachable) {
                    registrar.put(user, Core.this);
                    registration(RegistrationState.Ok, "Registration successful");
                }
            }
        });
    }

    /** without a network the registration lapses; when it comes back the core registers again */
    public void setNetworkReachable(boolean reachable) {
        if (this.reachable == reachable) {
            return;
        }
        this.reachable = reachable;
        if (reachable) {
            refreshRegisters();
        } else {
            unregister();
            registration(RegistrationState.None, "Network unreachable");
        }
    }

    public boolean isNetworkReachable() {
        return reachable;
    }

    private void unregister() {
        String user = username();
        if (user != null) {
            registrar.remove(user, this);
        }
    }

    public CallParams createCallParams(Call call) {
        return call == null ? new CallParams(false) : call.getCurrentParams();
    }

    /** places a call; the far side that takes it moves it on, else it goes on ringing */
    public Call inviteAddressWithParams(Address to, CallParams params) {
        final Call call = new Call(this, Call.Dir.Outgoing, new Address(username(), null), to, params.copy(), null);
        calls.add(call);
        call.setState(Call.State.OutgoingInit, "Starting outgoing call");
        main.post(new Runnable() {
            public void run() {
                if (call.getState() != Call.State.OutgoingInit) {
                    return;
                }
                call.setState(Call.State.OutgoingProgress, "Outgoing call in progress");
                for (FarSide f : farSides) {
                    call.farSide = f;
                    if (f.invited(call)) {
                        return;
                    }
                    call.farSide = null;
                }
                call.remoteRinging();
            }
        });
        return call;
    }

    /** far side: places a call from the user name to this core; it rings until the app answers */
    public Call receiveCall(final String from, final String displayName, final boolean video, final FarSide farSide) {
        final Call call = new Call(this, Call.Dir.Incoming, new Address(username(), null),
                new Address(from, displayName), new CallParams(video), new CallParams(video));
        call.farSide = farSide;
        calls.add(call);
        run(new Runnable() {
            public void run() {
                call.setState(Call.State.IncomingReceived, "Incoming call");
            }
        });
        return call;
    }

    public Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    public int getCallsNb() {
        return calls.size();
    }

    /** the call that has the sound: not one still ringing in, paused or over */
    public Call getCurrentCall() {
        for (Call call : calls) {
            switch (call.getState()) {
                case IncomingReceived:
                case IncomingEarlyMedia:
                case Pausing:
                case Paused:
                case PausedByRemote:
                case End:
                case Error:
                case Released:
                    break;
                default:
                    return call;
            }
        }
        return null;
    }

    public void updateCall(Call call, CallParams params) {
        call.update(params);
    }

    /** a conference mixed by this core (the stand-in mixes none) */
    public boolean isInConference() {
        return false;
    }

    public void terminateAllCalls() {
        for (Call call : new ArrayList<Call>(calls)) {
            call.terminate();
        }
    }

    public void enableMic(boolean enabled) {
        mic = enabled;
    }

    public boolean micEnabled() {
        return mic;
    }

    public void setNativeVideoWindowId(Object window) {
        videoWindow = window;
    }

    public Object getNativeVideoWindowId() {
        return videoWindow;
    }

    /** the stand-in draws no camera preview */
    public void setNativePreviewWindowId(Object window) {
    }

    public String[] getVideoDevicesList() {
        return videoDevices.clone();
    }

    public String getVideoDevice() {
        return videoDevice;
    }

    public void setVideoDevice(String device) {
        videoDevice = device;
    }

    /** ends the calls and leaves the registrar */
    public void stop() {
        terminateAllCalls();
        unregister();
    }
}
