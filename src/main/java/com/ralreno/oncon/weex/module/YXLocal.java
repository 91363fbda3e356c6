/*
 * Bridges Weex scripts to LocalFileUtil's per-app key-value store. Each method parses the JSON
 * params and pulls appid plus, where needed, key and value, turning each missing field into an
 * empty string. It passes them to the matching LocalFileUtil call, parses the string that call
 * returns back into a JsonMap, and hands it to the callback. The reply shape is therefore set by
 * LocalFileUtil. Any exception, including unparseable params, yields a status 0 reply from
 * genFailRes instead.
 */
package com.ralreno.oncon.weex.module;

import com.ralreno.core.util.js.LocalFileUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import unnamed.JsonParams;
import unnamed.JsonException;
import unnamed.JsonMap;

public class YXLocal extends WXModule {

	/**
	 * 保存键值对
	 */
	@JSMethod(uiThread = false)
	public void setLocalItemForParams(String params, JSCallback callback) {
		try {
			JsonMap paramsJson = JsonParams.parseMap(params);
			// Absent fields do not fail here: a request without key or value still reaches
			// setLocalItem, carrying empty strings.
			callback.invoke(JsonParams.parseMap(LocalFileUtil.getInstance()
					.setLocalItem(
							mWXSDKInstance.t(),
							paramsJson.containsKey("appid") ? paramsJson
									.getString("appid") : "",
							paramsJson.containsKey("key") ? paramsJson
									.getString("key") : "",
							paramsJson.containsKey("value") ? paramsJson
									.getString("value") : "")));
		} catch (Exception e) {
			// This catch covers both bad input JSON and a LocalFileUtil result that does not parse
			// as a map.
			callback.invoke(genFailRes());
		}
	}

	/**
	 * 获取键值对
	 */
	@JSMethod(uiThread = false)
	public void getLocalItemForParams(String params, JSCallback callback) {
		try {
			JsonMap paramsJson = JsonParams.parseMap(params);
			callback.invoke(JsonParams.parseMap(LocalFileUtil.getInstance()
					.getLocalItem(
							mWXSDKInstance.t(),
							paramsJson.containsKey("appid") ? paramsJson
									.getString("appid") : "",
							paramsJson.containsKey("key") ? paramsJson
									.getString("key") : "")));
		} catch (Exception e) {
			callback.invoke(genFailRes());
		}
	}

	/**
	 * 删除键值对
	 */
	@JSMethod(uiThread = false)
	public void removeLocalItemForParams(String params, JSCallback callback) {
		try {
			JsonMap paramsJson = JsonParams.parseMap(params);
			callback.invoke(JsonParams.parseMap(LocalFileUtil.getInstance()
					.removeLocalItem(
							mWXSDKInstance.t(),
							paramsJson.containsKey("appid") ? paramsJson
									.getString("appid") : "",
							paramsJson.containsKey("key") ? paramsJson
									.getString("key") : "")));
		} catch (Exception e) {
			callback.invoke(genFailRes());
		}
	}

	/**
	 * 清空该应用的缓存
	 */
	@JSMethod(uiThread = false)
	public void clearLocalStoreForParams(String params, JSCallback callback) {
		try {
			JsonMap paramsJson = JsonParams.parseMap(params);
			// Only appid is read; any other fields in params are ignored.
			callback.invoke(JsonParams.parseMap(LocalFileUtil.getInstance()
					.clearLocalStore(
							mWXSDKInstance.t(),
							paramsJson.containsKey("appid") ? paramsJson
									.getString("appid") : "")));
		} catch (Exception e) {
			callback.invoke(genFailRes());
		}
	}

	/**
	 * 获取该应用缓存的长度
	 */
	@JSMethod(uiThread = false)
	public void getLocalLengthForParams(String params, JSCallback callback) {
		try {
			JsonMap paramsJson = JsonParams.parseMap(params);
			callback.invoke(JsonParams.parseMap(LocalFileUtil.getInstance()
					.getLocalLength(
							mWXSDKInstance.t(),
							paramsJson.containsKey("appid") ? paramsJson
									.getString("appid") : "")));
		} catch (Exception e) {
			callback.invoke(genFailRes());
		}
	}

	/**
	 * 获取所有的键
	 */
	@JSMethod(uiThread = false)
	public void getLocalAllKeysForParams(String params, JSCallback callback) {
		try {
			JsonMap paramsJson = JsonParams.parseMap(params);
			callback.invoke(JsonParams
					.parseMap(LocalFileUtil.getInstance().getLocalAllKeys(
							mWXSDKInstance.t(),
							paramsJson.containsKey("appid") ? paramsJson
									.getString("appid") : "")));
		} catch (Exception e) {
			callback.invoke(genFailRes());
		}
	}

	/**
	 * The shared failure reply holds nothing but status 0.
	 */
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
