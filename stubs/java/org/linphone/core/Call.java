package org.linphone.core;

import android.os.SystemClock;

/**
 * Stand-in for liblinphone's Call (the SIP engine, which no registry serves): a call kept in its core's memory that
 * moves through the engine's states and tells the core's listeners, then the far side that placed or took it. The
 * app acts on it (accept, decline, terminate, update: video on or off); the far side (Core.FarSide: the SIP server and
 * the people and rooms behind it) acts with the remote* methods. Everything runs on the main thread, as the engine's
 * iterate does.
 */
public class Call {

    public enum Dir {
        Outgoing,
        Incoming
    }

    public enum State {
        Idle, IncomingReceived, IncomingEarlyMedia, OutgoingInit, OutgoingProgress, OutgoingRinging,
        OutgoingEarlyMedia, Connected, StreamsRunning, Pausing, Paused, Resuming, PausedByRemote, Updating,
        UpdatedByRemote, EarlyUpdating, EarlyUpdatedByRemote, Error, End, Released
    }

    private final Core core;
    private final Dir dir;
    private final Address remote;
    private final CallLog log;
    private CallParams localParams;
    private CallParams remoteParams;
    private State state = State.Idle;
    private long runningSince;
    Core.FarSide farSide;

    Call(Core core, Dir dir, Address self, Address remote, CallParams localParams, CallParams remoteParams) {
        this.core = core;
        this.dir = dir;
        this.remote = remote;
        this.log = dir == Dir.Outgoing ? new CallLog(self, remote) : new CallLog(remote, self);
        this.localParams = localParams;
        this.remoteParams = remoteParams;
    }

    public Dir getDir() {
        return dir;
    }

    public Address getRemoteAddress() {
        return remote;
    }

    public CallLog getCallLog() {
        return log;
    }

    public State getState() {
        return state;
    }

    /** what this side offers */
    public CallParams getParams() {
        return localParams.copy();
    }

    /** what the far side offers */
    public CallParams getRemoteParams() {
        return remoteParams == null ? null : remoteParams.copy();
    }

    /** what runs: video only when both sides have it */
    public CallParams getCurrentParams() {
        CallParams p = localParams.copy();
        p.enableVideo(localParams.videoEnabled() && remoteParams != null && remoteParams.videoEnabled());
        return p;
    }

    /** seconds since the streams first ran */
    public int getDuration() {
        return runningSince == 0 ? 0 : (int) ((SystemClock.elapsedRealtime() - runningSince) / 1000);
    }

    public void zoom(float factor, float cx, float cy) {
        // the stand-in renders no video; the zoom of the remote picture has nothing to act on
    }

    private boolean ringing() {
        return state == State.IncomingReceived || state == State.IncomingEarlyMedia;
    }

    private boolean ended() {
        return state == State.End || state == State.Error || state == State.Released;
    }

    void setState(State next, String message) {
        state = next;
        if (next == State.StreamsRunning && runningSince == 0) {
            runningSince = SystemClock.elapsedRealtime();
        }
        core.changed(this, next, message);
        if (next == State.End || next == State.Error) {
            core.removed(this);
            setState(State.Released, "Call released");
        }
    }

    public void accept() {
        acceptWithParams(null);
    }

    public void acceptWithParams(final CallParams params) {
        core.run(new Runnable() {
            public void run() {
                if (ringing()) {
                    if (params != null) {
                        localParams = params.copy();
                    }
                    setState(State.Connected, "Connected");
                    setState(State.StreamsRunning, "Streams running");
                }
            }
        });
    }

    public void decline(final Reason why) {
        core.run(new Runnable() {
            public void run() {
                if (ringing()) {
                    setState(State.End, "Call declined " + why);
                }
            }
        });
    }

    public void terminate() {
        core.run(new Runnable() {
            public void run() {
                if (!ended()) {
                    setState(State.End, "Call terminated");
                }
            }
        });
    }

    /** new local parameters; the far side takes them */
    public void update(final CallParams params) {
        core.run(new Runnable() {
            public void run() {
                if (state == State.StreamsRunning) {
                    localParams = params.copy();
                    setState(State.Updating, "Updating call");
                    setState(State.StreamsRunning, "Streams running");
                }
            }
        });
    }

    /** answers the far side's update (remoteUpdate) with these parameters, or the present ones */
    public void acceptUpdate(final CallParams params) {
        core.run(new Runnable() {
            public void run() {
                if (state == State.UpdatedByRemote) {
                    if (params != null) {
                        localParams = params.copy();
                    }
                    setState(State.StreamsRunning, "Streams running");
                }
            }
        });
    }

    /** far side: the callee's phone rings */
    public void remoteRinging() {
        core.run(new Runnable() {
            public void run() {
                if (state == State.OutgoingInit || state == State.OutgoingProgress) {
                    setState(State.OutgoingRinging, "Remote ringing");
                }
            }
        });
    }

    /** far side: the callee answers, with or without video */
    public void remoteAccept(final boolean video) {
        core.run(new Runnable() {
            public void run() {
                if (dir == Dir.Outgoing && state.name().startsWith("Outgoing")) {
                    remoteParams = new CallParams(video);
                    setState(State.Connected, "Connected");
                    setState(State.StreamsRunning, "Streams running");
                }
            }
        });
    }

    /** far side: the other end hangs up (or gives up calling) */
    public void remoteTerminate() {
        core.run(new Runnable() {
            public void run() {
                if (!ended()) {
                    setState(State.End, "Call terminated");
                }
            }
        });
    }
}
