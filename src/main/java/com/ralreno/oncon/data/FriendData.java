package com.ralreno.oncon.data;

/**
 * A person found among the contacts (a friend of the contacts tab or a system contact): the name shown and the mobile.
 */
public class FriendData {

    public String contactName;

    public String mobile;
}
