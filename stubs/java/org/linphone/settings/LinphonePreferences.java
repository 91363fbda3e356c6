package org.linphone.settings;

/**
 * Stand-in for the linphone-android app's LinphonePreferences (settings of the SIP engine's app helper): video calls
 * are on; a far side's video request is not accepted without asking.
 */
public class LinphonePreferences {

    private static final LinphonePreferences instance = new LinphonePreferences();

    private boolean videoEnabled = true;
    private boolean autoAcceptVideo = false;

    public static LinphonePreferences instance() {
        return instance;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean shouldAutomaticallyAcceptVideoRequests() {
        return autoAcceptVideo;
    }
}
