package org.linphone.core;

import android.content.Context;

/**
 * Stand-in for liblinphone's Factory: makes cores and addresses.
 */
public class Factory {

    private static final Factory instance = new Factory();

    public static Factory instance() {
        return instance;
    }

    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        return new Core();
    }

    /** a "sip:user@domain" address, or a bare user name */
    public Address createAddress(String address) {
        String user = address.startsWith("sip:") ? address.substring(4) : address;
        int at = user.indexOf('@');
        return new Address(at < 0 ? user : user.substring(0, at), null);
    }
}
