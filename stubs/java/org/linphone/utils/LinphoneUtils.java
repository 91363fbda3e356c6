package org.linphone.utils;

import org.linphone.core.Call;

/**
 * Stand-in for the linphone-android app's LinphoneUtils: whether a call has been answered and not ended.
 */
public class LinphoneUtils {

    public static boolean isCallEstablished(Call call) {
        if (call == null) {
            return false;
        }
        switch (call.getState()) {
            case Connected:
            case StreamsRunning:
            case Pausing:
            case Paused:
            case PausedByRemote:
            case Resuming:
            case Updating:
            case UpdatedByRemote:
                return true;
            default:
                return false;
        }
    }
}
