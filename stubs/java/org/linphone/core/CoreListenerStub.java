package org.linphone.core;

/**
 * Stand-in for liblinphone's CoreListenerStub: the core's events, each doing nothing until overridden.
 */
public class CoreListenerStub {

    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }

    public void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState state,
                                           String message) {
    }
}
