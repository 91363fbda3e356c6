package com.ralreno.oncon.api;

/**
 * A conference the service tells of: its id and its kind ("video" conference or instant "meeting").
 */
public class SIXmppVideoConfInfo {

    public String confId;

    public String type;
}
