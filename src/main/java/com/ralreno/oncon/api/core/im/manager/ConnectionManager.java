package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.util.IMDebugger;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingManager;

import java.util.ArrayList;

/**
 * The IM connection: the account it is for, its XMPP connection (Smack, with IMDebugger logging the traffic), its
 * status (0 connected, 1 cut off) reported to the status listeners, and the heartbeat. The heartbeat pings the
 * server every IMConfig.HEARTBEAT_INTERVAL and logs in again when the connection is gone; a network change wakes it
 * to do so at once.
 */
public class ConnectionManager {

    /** hears the connection's status: 0 connected, 1 cut off */
    public interface StatusListener {
        void onStatusChanged(int status);
    }

    /** hears each login on a new connection, once a connection */
    public abstract static class LoginListener implements StatusListener {
        private XMPPTCPConnection attached;

        protected abstract void onLogin(XMPPTCPConnection conn);

        @Override
        public void onStatusChanged(int status) {
            XMPPTCPConnection conn = getInstance().getConnection();
            synchronized (this) {
                if (status != 0 || conn == null || conn == attached) {
                    return;
                }
                attached = conn;
            }
            onLogin(conn);
        }
    }

    private static ConnectionManager instance;

    private String username = "";

    private volatile XMPPTCPConnection connection;

    private XMPPTCPConnectionConfiguration configuration;

    private int status = 1;

    private final ArrayList<StatusListener> listeners = new ArrayList<StatusListener>();

    private final Object heartBeat = new Object();

    /** a wake-up the heartbeat has not yet taken (it came while it beat); guarded by heartBeat */
    private boolean wakeup;

    private final Object loginLock = new Object();

    private volatile Thread heartBeatThread;

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public String getUsername() {
        return username;
    }

    public XMPPTCPConnection getConnection() {
        return connection;
    }

    public synchronized void addStatusListener(StatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * connects and logs the account in (blocking), then keeps the connection with the heartbeat; logins that overlap
     * (the start's and the user's) run one after the other
     */
    public boolean login(String username, String password) {
        synchronized (loginLock) {
            return loginNow(username, password);
        }
    }

    private boolean loginNow(String username, String password) {
        logout();
        IMConfig config = IMConfig.getInstance();
        try {
            XMPPTCPConnectionConfiguration conf = XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(config.XMPP_DOMAIN)
                    .setHost(config.XMPP_HOST)
                    .setPort(config.XMPP_PORT)
                    .setUsernameAndPassword(username, password)
                    .setResource(config.RESOURCE)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .setDebuggerFactory(IMDebugger::new)
                    .build();
            synchronized (this) {
                this.username = username;
                configuration = conf;
            }
        } catch (Exception e) {
            Log.error(Constants.LOG_TAG, "IM login config failed", e);
            return false;
        }
        startHeartBeat();
        return connect();
    }

    /** closes the connection and stops the heartbeat */
    public void logout() {
        XMPPTCPConnection old;
        synchronized (this) {
            old = connection;
            connection = null;
            configuration = null;
            username = "";
            if (heartBeatThread != null) {
                heartBeatThread.interrupt();
                heartBeatThread = null;
            }
        }
        if (old != null) {
            old.disconnect();
        }
    }

    /**
     * logs in on a new connection: one that was cut off may still hold stanzas that Smack would send before the
     * new stream's header
     */
    private boolean connect() {
        XMPPTCPConnection conn;
        synchronized (this) {
            if (configuration == null) {
                return false;
            }
            if (connection != null) {
                connection.instantShutdown();
            }
            conn = connection = new XMPPTCPConnection(configuration);
        }
        try {
            conn.connect();
            conn.login();
            notifyStatusChanged(0);
            return true;
        } catch (Exception e) {
            Log.error(Constants.LOG_TAG, "IM connect failed: " + e.getMessage(), e);
            conn.instantShutdown();
            notifyStatusChanged(1);
            return false;
        }
    }

    private synchronized void startHeartBeat() {
        heartBeatThread = new Thread("IMHeartBeat") {
            @Override
            public void run() {
                // a beat's calls may swallow the logout's interrupt: it also ends once another heartbeat (or none) is on
                while (!isInterrupted() && heartBeatThread == this) {
                    synchronized (heartBeat) {
                        try {
                            if (!wakeup) {
                                heartBeat.wait(IMConfig.getInstance().HEARTBEAT_INTERVAL);
                            }
                        } catch (InterruptedException e) {
                            return;
                        }
                        wakeup = false;
                    }
                    beat();
                }
            }
        };
        heartBeatThread.setDaemon(true);
        heartBeatThread.start();
    }

    /** one beat: a ping while logged in, a new login when the connection is gone or the ping is not answered */
    private void beat() {
        XMPPTCPConnection conn = connection;
        if (conn == null) {
            return;
        }
        try {
            if (conn.isAuthenticated() && PingManager.getInstanceFor(conn).pingMyServer(false)) {
                if (status != 0) {
                    notifyStatusChanged(0);
                }
                return;
            }
        } catch (Exception e) {
            Log.debug(Constants.LOG_TAG, "IM heartbeat ping failed: " + e.getMessage());
        }
        connect();
    }

    /** wakes the heartbeat that waits between its beats, or has it beat again at once when it is beating */
    public void wakeupHeartBeat() {
        synchronized (heartBeat) {
            wakeup = true;
            heartBeat.notifyAll();
        }
    }

    public void notifyStatusChanged(int status) {
        ArrayList<StatusListener> copy;
        synchronized (this) {
            this.status = status;
            copy = new ArrayList<StatusListener>(listeners);
        }
        Log.debug(Constants.LOG_TAG, "IM connection status " + status);
        for (StatusListener listener : copy) {
            listener.onStatusChanged(status);
        }
    }
}
