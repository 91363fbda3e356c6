package com.ralreno.oncon.api;

import java.util.ArrayList;

/**
 * Hears the conference service's events on the IM connection: a conference starts (from invites to), one changed,
 * the conferences going on at the login, one ended.
 */
public interface SIXmppVideoConfListener {

    void startConf(String from, String to);

    void updConf(SIXmppVideoConfInfo info);

    void initConf(ArrayList<SIXmppVideoConfInfo> list);

    void endConf(String confId);
}
