package com.ralreno.oncon.api;

/**
 * One conversation of the IM store: the peer or group id, its name, the unread count and whether it holds an
 * unread @ of the user. The type is stored by ordinal.
 */
public class SIXmppThreadInfo {

    public enum Type {
        P2P, GROUP, BATCH
    }

    public String username;

    public String nickname;

    public int newmsgcount;

    public int atStatus;

    public Type type;
}
