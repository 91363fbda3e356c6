package com.taobao.weex.bridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Weex SDK's SimpleJSCallback: a page's callback (its instance and callback ids) handed to a module
 * method. What the module answers goes to the bridge (WXBridgeManager.callback) and is kept in answers; after invoke
 * the callback answers no more.
 */
public class SimpleJSCallback implements JSCallback {

    public final List<Object> answers = Collections.synchronizedList(new ArrayList<Object>());

    private final String instanceId;
    private final String callbackId;
    private boolean done;

    public SimpleJSCallback(String instanceId, String callbackId) {
        this.instanceId = instanceId;
        this.callbackId = callbackId;
    }

    @Override
    public synchronized void invoke(Object data) {
        invokeAndKeepAlive(data);
        done = true;
    }

    @Override
    public synchronized void invokeAndKeepAlive(Object data) {
        if (!done) {
            answers.add(data);
            WXBridgeManager.getInstance().callback(instanceId, callbackId, data);
        }
    }

    /** the last answer, null before the first */
    public Object last() {
        synchronized (answers) {
            return answers.isEmpty() ? null : answers.get(answers.size() - 1);
        }
    }
}
