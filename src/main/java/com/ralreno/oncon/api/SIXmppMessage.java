package com.ralreno.oncon.api;

/**
 * An IM message; here only the callback told when a message's file has been sent.
 */
public class SIXmppMessage {

    public interface OnSendFileFinishListener {
        void onSendFileFinish(boolean success);
    }
}
