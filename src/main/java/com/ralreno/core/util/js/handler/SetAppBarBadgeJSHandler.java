/*
 * Lets a page set a badge count on a bottom navigation item by passing num and index to each
 * registered SetAppBarBadgeListener.
 */
package com.ralreno.core.util.js.handler;

import android.text.TextUtils;

import com.ralreno.core.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在底导标题栏添加任务完成数量
 * 
 */
public class SetAppBarBadgeJSHandler extends BaseJSHandler {

	/**
	 * Static, so listeners stay registered across handler instances until removeListener is
	 * called; adding the same listener twice means it is notified twice.
	 */
	private static List<SetAppBarBadgeListener> listeners = new ArrayList<SetAppBarBadgeJSHandler.SetAppBarBadgeListener>();

	@Override
	public void deal() throws JSONException {
		try {
			JSONObject jb = new JSONObject();
			// 取参数
			JSONObject params = req.getJSONObject("params");
			if (params == null) {
				returnFailRes("req params not exists");
				return;
			}
			if (!params.has("index")) {
				returnFailRes("req params must have index");
				return;
			}

			String index = params.getString("index");
			// isDigitsOnly accepts an empty string, so an index of "" passes here and parseInt
			// then throws, which the outer catch reports. The same holds for values too large for
			// an int, such as "9999999999".
			if (!TextUtils.isDigitsOnly(index)) {
				returnFailRes("req params index must be number");
				return;
			}

			if (!params.has("num")) {
				returnFailRes("req params must have num");
				return;
			}

			String num = params.getString("num");
			if (!TextUtils.isDigitsOnly(num)) {
				returnFailRes("req params num must be number");
				return;
			}

			// Note the argument order: the count comes first, then the item position, so num "3"
			// with index "1" calls setAppBarBadge(3, 1).
			notifyListeners(Integer.parseInt(num), Integer.parseInt(index));

			jb.put("status", "1");
			returnRes(jb);
		} catch (Throwable e) {
			returnFailRes(e.getMessage());
		}
	}

	private static void notifyListeners(int num, int index) {

		// Iterating a copy lets a listener add or remove listeners during its callback, and a
		// listener that throws is logged without stopping the rest.
		List<SetAppBarBadgeListener> tmp = new ArrayList<SetAppBarBadgeJSHandler.SetAppBarBadgeListener>();
		try {
			tmp.addAll(listeners);
			for (SetAppBarBadgeListener l : tmp) {
				try {
					l.setAppBarBadge(num, index);
				} catch (Throwable e) {
					Log.error(e);
				}
			}
		} catch (Throwable e) {
			Log.error(e);
		}
	}

	public static void addListener(SetAppBarBadgeListener l) {
		listeners.add(l);
	}

	public static void removeListener(SetAppBarBadgeListener l) {
		listeners.remove(l);
	}

	public interface SetAppBarBadgeListener {
		public void setAppBarBadge(int num, int index);
	}
}
