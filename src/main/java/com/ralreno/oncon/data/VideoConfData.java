package com.ralreno.oncon.data;

/**
 * A video conference booked at the conference service: its room (the SIP room called to join it), its id, the RTMP
 * address its members publish to, and the member who booked it.
 */
public class VideoConfData {

    public String roomId;

    public String confId;

    public String pushUrl;

    public String host;
}
