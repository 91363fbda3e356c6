package com.ralreno.oncon.api.core.im.manager;

/**
 * The IM connection: the account it is for, its status (0 connected, 1 cut off) and the heartbeat that a network
 * change wakes to test the connection at once.
 */
public class ConnectionManager {

    private static ConnectionManager instance;

    private String username = "";

    private int status;

    private final Object heartBeat = new Object();

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public String getUsername() {
        return username;
    }

    /** wakes the heartbeat that waits between its beats */
    public void wakeupHeartBeat() {
        synchronized (heartBeat) {
            heartBeat.notifyAll();
        }
    }

    public void notifyStatusChanged(int status) {
        this.status = status;
    }
}
