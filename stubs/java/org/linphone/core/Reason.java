package org.linphone.core;

/**
 * Stand-in for liblinphone's Reason: why a call ended.
 */
public enum Reason {
    Declined
}
