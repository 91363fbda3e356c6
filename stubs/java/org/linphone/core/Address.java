package org.linphone.core;

/**
 * Stand-in for liblinphone's Address (the SIP engine, which no registry serves): a SIP user name with its display
 * name.
 */
public class Address {

    private final String username;
    private String displayName;

    Address(String username, String displayName) {
        this.username = username;
        this.displayName = displayName;
    }

    public String getUsername() {
        return username;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
