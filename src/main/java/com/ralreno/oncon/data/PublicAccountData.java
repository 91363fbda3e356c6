package com.ralreno.oncon.data;

/**
 * An account the user chats with one to one (a public or service account): its IM id (id; onconid as the server
 * names it) and its name.
 */
public class PublicAccountData {

    public String id;

    public String onconid;

    public String name;
}
