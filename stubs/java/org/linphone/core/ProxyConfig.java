package org.linphone.core;

/**
 * Stand-in for liblinphone's ProxyConfig: the account the core registers with the SIP server.
 */
public class ProxyConfig {

    private Address identity;

    public void setIdentityAddress(Address identity) {
        this.identity = identity;
    }

    public Address getIdentityAddress() {
        return identity;
    }
}
