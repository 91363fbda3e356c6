/*
 * Routes Smack XMPP debug output into the app log with a "SMACK:" prefix; plain messages go to
 * debug level and messages with a throwable to error level.
 */
package com.ralreno.oncon.api.util;

import com.ralreno.core.util.Log;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.debugger.AbstractDebugger;

public class IMDebugger extends AbstractDebugger {

    public IMDebugger(XMPPConnection connection) {
        super(connection);
    }

    @Override
    protected void log(String logMessage) {
        Log.debug("SMACK:" + logMessage);
    }

    @Override
    protected void log(String logMessage, Throwable throwable) {
        Log.e("SMACK:" + logMessage, throwable);
    }
}
