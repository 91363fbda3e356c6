package com.ralreno.core.util.js.handler;

import org.json.JSONObject;

/**
 * Hears the result of a screen a JS action started (null when there is none).
 */
public interface JSHandlerListener {
    void dealed(JSONObject result);
}
