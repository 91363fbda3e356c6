package com.taobao.weex.bridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Weex SDK's WXBridgeManager: callback answers a page's callback by its id. No script runs, so the
 * answers are kept in callbacks, each with the page's instance id and the callback's id.
 */
public class WXBridgeManager {

    private static final WXBridgeManager instance = new WXBridgeManager();

    /** one answer to a page's callback */
    public static class Callback {
        public final String instanceId;
        public final String callbackId;
        public final Object data;

        Callback(String instanceId, String callbackId, Object data) {
            this.instanceId = instanceId;
            this.callbackId = callbackId;
            this.data = data;
        }
    }

    public final List<Callback> callbacks = Collections.synchronizedList(new ArrayList<Callback>());

    public static WXBridgeManager getInstance() {
        return instance;
    }

    public void callback(String instanceId, String callbackId, Object data) {
        callbacks.add(new Callback(instanceId, callbackId, data));
    }
}
