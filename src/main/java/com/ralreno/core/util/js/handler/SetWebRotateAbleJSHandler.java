/*
 * Stores the page's screen rotation preference in the app settings and always replies once, with
 * status "1" on success or "0" when params or the enable flag cannot be read.
 */
package com.ralreno.core.util.js.handler;

import com.ralreno.oncon.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class SetWebRotateAbleJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
	JSONObject obj = new JSONObject();
	try {
	    boolean enable =req.getJSONObject("params").getBoolean("enable");
	    MyApplication.getInstance().settings.setRotateAble(enable);
	    obj.put("status", "1");
	} catch (Throwable e) {
	    obj.put("status", "0");
	}
	returnResNew(obj);
    }

}
