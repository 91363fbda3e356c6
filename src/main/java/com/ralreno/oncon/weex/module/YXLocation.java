/*
 * Gives Weex scripts the device position through GetPosition and replies once its position
 * listener fires. The listener's JSON string is parsed, locTime is renamed to currenttime, and the
 * map goes to the callback. If starting the lookup throws, the reply is status 0.
 */
package com.ralreno.oncon.weex.module;

import com.ralreno.core.util.js.GetPosition;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import unnamed.JsonParams;
import unnamed.JsonException;
import unnamed.JsonMap;

public class YXLocation extends WXModule {
	
	@JSMethod(uiThread = false)
	public void getCurrentPosition(String params, final JSCallback jsCallback) {
		try {
			new GetPosition(mWXSDKInstance.t(), new GetPosition.PositionListener() {
				@Override
				public void getCurrentPosition(String params) {
					JsonMap jsonMap = JsonParams.parseMap(params);
					if (jsonMap.containsKey("locTime")) {
						jsonMap.put("currenttime", jsonMap.getString("locTime"));
						jsonMap.remove("locTime");
					}
					jsCallback.invoke(jsonMap);
				}
			}).getCurrentPosition();
		} catch (Exception e) {
			jsCallback.invoke(genFailRes());
		}
	}

	private JsonMap genFailRes() {
		JsonMap jsonMap = new JsonMap();
		try {
			jsonMap.put("status", "0");
		} catch (JsonException e) {
			e.printStackTrace();
		}
		return jsonMap;
	}

}
