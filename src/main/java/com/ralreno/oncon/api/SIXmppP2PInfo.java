package com.ralreno.oncon.api;

/**
 * The settings of one single chat: push, tone and top ("1" on, "0" off).
 */
public class SIXmppP2PInfo {

    public String onconid;

    public String push;

    public String tone;

    public String top;
}
