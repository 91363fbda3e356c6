package com.ralreno.oncon.api;

/**
 * A conference the service tells of: its id, its room and its kind ("video" conference or instant "meeting").
 */
public class SIXmppVideoConfInfo {

    public String confId;

    public String roomId;

    public String type;
}
