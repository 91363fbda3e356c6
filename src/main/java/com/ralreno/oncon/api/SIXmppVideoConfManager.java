/*
 * Adds an async stanza listener to each newly logged-in connection, which sends every message
 * carrying the conf element to event. event reads the element's attributes and, by the event
 * attribute, either hands them to the live-list listeners or turns them into calls on the
 * conference listeners. The conference listener list is guarded by this object's lock and copied
 * before each dispatch.
 */
package com.ralreno.oncon.api;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.application.MyApplication;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ConfPanelListener;

/**
 * The conference service's events on the IM connection: messages carrying a conf element (namespace oncon:conf)
 * whose attributes tell the event ("start" from/to, "upd" conf_id/type, "end" conf_id, "live" conf_id,
 * live_list, unlive_list). Conference events reach the listeners added here; a live list reaches the listeners
 * registered with the application under "LISTENER_IM_CONF_LIVE". It follows every new login.
 */
public class SIXmppVideoConfManager extends ConnectionManager.LoginListener {

    public static final String ELEMENT = "conf";

    public static final String NAMESPACE = "oncon:conf";

    /**
     * Guarded by this; a listener is held once, since add skips one already present.
     */
    private final ArrayList<SIXmppVideoConfListener> listeners = new ArrayList<SIXmppVideoConfListener>();

    /**
     * Registering as a status listener is what makes onLogin run; a manager made after the
     * connection came up hears nothing until the next status change.
     */
    public SIXmppVideoConfManager() {
        ConnectionManager.getInstance().addStatusListener(this);
    }

    public synchronized void addVideoConfListener(SIXmppVideoConfListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeVideoConfListener(SIXmppVideoConfListener listener) {
        listeners.remove(listener);
    }

    /**
     * A copy taken under the lock, so a listener can add or remove listeners from inside a
     * callback without disturbing the loop in event.
     */
    private synchronized ArrayList<SIXmppVideoConfListener> listeners() {
        return new ArrayList<SIXmppVideoConfListener>(listeners);
    }

    @Override
    protected void onLogin(XMPPTCPConnection conn) {
        // Runs once per connection, since LoginListener skips a connection it already attached to;
        // Smack then calls event on its own threads.
        conn.addAsyncStanzaListener(this::event,
                stanza -> stanza instanceof Message && stanza.getExtensionElement(ELEMENT, NAMESPACE) != null);
    }

    private void event(Stanza stanza) {
        ExtensionElement element = stanza.getExtensionElement(ELEMENT, NAMESPACE);
        // Only a StandardExtensionElement gives its attributes this way; any other element is
        // ignored.
        if (!(element instanceof StandardExtensionElement)) {
            return;
        }
        // A copy the live-list listeners get as a HashMap of their own; a missing attribute reads
        // as null below.
        HashMap<String, String> attrs = new HashMap<String, String>(((StandardExtensionElement) element).getAttributes());
        String event = attrs.get("event");
        Log.debug(Constants.LOG_TAG, "conference event " + attrs);
        // A live event goes whole to the live-list listeners and never reaches the conference
        // listeners.
        if ("live".equals(event)) {
            for (ConfPanelListener l : MyApplication.getInstance().<ConfPanelListener>getListeners("LISTENER_IM_CONF_LIVE")) {
                l.onLiveListUpdated(attrs);
            }
            return;
        }
        // Built once and shared by every listener; confId and type stay null when the message
        // lacks them.
        SIXmppVideoConfInfo info = new SIXmppVideoConfInfo();
        info.confId = attrs.get("conf_id");
        info.type = attrs.get("type");
        for (SIXmppVideoConfListener l : listeners()) {
            // The event is tested for each listener; any event but start, upd or end, or none,
            // reaches no one. Example: event "end" with conf_id "c1" calls endConf("c1") on each
            // listener.
            if ("start".equals(event)) {
                l.startConf(attrs.get("from"), attrs.get("to"));
            } else if ("upd".equals(event)) {
                l.updConf(info);
            } else if ("end".equals(event)) {
                l.endConf(info.confId);
            }
        }
    }
}
