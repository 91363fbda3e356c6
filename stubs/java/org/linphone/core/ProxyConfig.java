package org.linphone.core;

/**
 * Stand-in for liblinphone's ProxyConfig: the account the core registers with the SIP server, and its state.
 */
public class ProxyConfig {

    private Address identity;
    RegistrationState state = RegistrationState.None;

    public void setIdentityAddress(Address identity) {
        this.identity = identity;
    }

    public Address getIdentityAddress() {
        return identity;
    }

    public RegistrationState getState() {
        return state;
    }
}
