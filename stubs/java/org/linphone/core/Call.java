package org.linphone.core;

/**
 * Stand-in for liblinphone's Call (the SIP engine, which no registry serves): only what the app's files use so far,
 * the direction of a call.
 */
public interface Call {

    enum Dir {
        Outgoing,
        Incoming
    }
}
