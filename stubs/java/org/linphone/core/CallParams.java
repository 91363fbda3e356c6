package org.linphone.core;

/**
 * Stand-in for liblinphone's CallParams: whether a side offers video and asks for low bandwidth.
 */
public class CallParams {

    private boolean video;
    private boolean lowBandwidth;

    CallParams(boolean video) {
        this.video = video;
    }

    CallParams copy() {
        CallParams p = new CallParams(video);
        p.lowBandwidth = lowBandwidth;
        return p;
    }

    public boolean videoEnabled() {
        return video;
    }

    public void enableVideo(boolean enabled) {
        video = enabled;
    }

    public boolean lowBandwidthEnabled() {
        return lowBandwidth;
    }
}
