/*
 * Acts as a second participant in conference tests, with a SIP core of its own registered under
 * the given mobile. join dials the room and keeps the resulting call. publish opens a plain socket
 * to the host and port of the server's push URL, sends a one-line publish request, and expects
 * "ok" back. close releases the socket and stops the core. Callers run join before reading call,
 * and publish once the call is running.
 */
package com.ralreno.oncon.app.conf;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;

/** Another member's phone: its own SIP core that calls into the room, and its camera published to the room's RTMP server. */
class ConfPeer {

    final String mobile;

    private final Core core = Factory.instance().createCore(null, null, null);

    /**
     * Null until join runs.
     */
    Call call;

    private Socket stream;

    ConfPeer(String mobile) {
        this.mobile = mobile;
        ProxyConfig account = core.createProxyConfig();
        account.setIdentityAddress(Factory.instance().createAddress(mobile));
        core.addProxyConfig(account);
    }

    void join(String room) {
        // The dialled address is the room id with a "2*" prefix, e.g. room "r5" becomes "2*r5".
        call = core.inviteAddressWithParams(Factory.instance().createAddress("2*" + room), core.createCallParams(null));
    }

    void publish(String room) throws Exception {
        String push = BackendServer.get().confs.pushUrl();
        URI uri = URI.create(push);
        stream = new Socket(uri.getHost(), uri.getPort());
        // The stream path ends in room + "/" + mobile, so each peer publishes under its own name
        // inside the room.
        stream.getOutputStream().write(("publish " + push + "?user=" + mobile + "&conf_id=" + room + "/" + mobile + "\n")
                .getBytes(StandardCharsets.UTF_8));
        assertEquals("ok", new BufferedReader(new InputStreamReader(stream.getInputStream(), StandardCharsets.UTF_8)).readLine());
    }

    void close() throws Exception {
        // stream is still null when publish never ran.
        if (stream != null) {
            stream.close();
        }
        core.stop();
    }
}
