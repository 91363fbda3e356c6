/*
 * Builds the badge count for one app from the string under "num" in a JSON object; any failure is
 * logged and leaves the count at 0.
 */
package com.ralreno.oncon.data;

import com.ralreno.core.util.Log;

import unnamed.AppConstants;
import unnamed.JsonUtil;

/**
 * 个人应用角标数据
 *
 */
public class PersonAppNotiData {

	public String app_id;
	public int num = 0;

	public static PersonAppNotiData parse(String app_id, String json) {
		PersonAppNotiData data = new PersonAppNotiData();

		data.app_id = app_id;
		try {
			data.num = Integer.parseInt((String) JsonUtil.toMap(json).get("num"));
		} catch (Exception e) {
			Log.error(AppConstants.LOG_TAG, e.getMessage(), e);
		}

		return data;
	}

}
