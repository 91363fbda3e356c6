package com.ralreno.oncon.receiver;

/**
 * Held by NetworkChangeReceiver beside the network manager; nothing registers it.
 */
public class ClearDNSReceiver {
}
