package com.ralreno.oncon.data;

/**
 * A public (service) account as the server describes it: its id and its name.
 */
public class PublicAccountData {

    public String onconid;
    public String name;
}
