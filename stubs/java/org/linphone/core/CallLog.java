package org.linphone.core;

/**
 * Stand-in for liblinphone's CallLog: who called whom.
 */
public class CallLog {

    private final Address from;
    private final Address to;

    CallLog(Address from, Address to) {
        this.from = from;
        this.to = to;
    }

    public Address getFromAddress() {
        return from;
    }

    public Address getToAddress() {
        return to;
    }
}
