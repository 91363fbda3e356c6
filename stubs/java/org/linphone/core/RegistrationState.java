package org.linphone.core;

/**
 * Stand-in for liblinphone's RegistrationState: where the account's registration with the SIP server stands.
 */
public enum RegistrationState {
    None, Progress, Ok, Failed
}
