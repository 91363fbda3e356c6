/*
 * Lets a Weex login page sign the user in natively and show the gesture lock.
 * validateAppCredential reads the credentials and gesture choice from JSON, encrypts the password
 * with AesUtil under AppConstants.passwordKey, and writes the gesture setting into global app
 * config. It then starts the login through BroadcastHelper, and the login callback later reads
 * that config. Replies pair a status with a loginStatus reason through setResult.
 */
package com.ralreno.oncon.weex.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.activity.LockPatternActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.json.JSONObject;

import unnamed.AesUtil;
import unnamed.AppConstants;
import unnamed.BroadcastHelper;
import unnamed.LoginManager;
import unnamed.GestureLockPrefs;
import unnamed.JsonMap;

public class YXLogIn extends WXModule {

	private Context mContext = MyApplication.getInstance();

	@JSMethod(uiThread = true)
	public void validateAppCredential(String params, final JSCallback jsCallback) {
		try {
			JSONObject json = new JSONObject(params);
			String account;
			String phoneNo = json.getString("account");
			// Only a leading 0086 is stripped, so "0086123" becomes "123" and other prefixes stay.
			if (phoneNo.startsWith("0086")) {
				account = phoneNo.substring(4);
			} else {
				account = phoneNo;
			}
			String passwordEn = AesUtil.encrypt(
					json.getString("password"), AppConstants.passwordKey);
			String countryCode = json.getString("countryCode");
			String useGesture = json.getString("useGesture");
			final String notesid;
			if (json.has("notesid")) {
				notesid = json.getString("notesid");
			} else {
				notesid = "";
			}

			// Only the exact string "1" enables gestures; any other value disables them. Auto-lock
			// is set to 0 in both branches.
			if ("1".equals(useGesture)) {
				AppConstants.noGesture = false;
				MyApplication.getInstance().appConfig.setGestureEnabled(true);
				MyApplication.getInstance().appConfig.setAutoLock(0);
			} else {
				AppConstants.noGesture = true;
				MyApplication.getInstance().appConfig.setGestureEnabled(false);
				MyApplication.getInstance().appConfig.setAutoLock(0);
			}

			// The top activity of the application's stack drives the login and later receives the
			// gesture-state broadcast.
			final Activity activity = ((MyApplication) mContext).activityStackManager
					.getTopActivity();
			BroadcastHelper.login(activity, account, passwordEn,
					countryCode, true, new LoginManager.LoginCallback() {
						@Override
						public void onLogined(String status, String desc, AccountData data) {
							try {
								// Statuses 0 and -1 both count as success. Any other status is
								// returned as loginStatus alongside status 0.
								if ("0".equals(status) || "-1".equals(status)) {
									if (!TextUtils.isEmpty(notesid)) {
										MyApplication.getInstance().appConfig
												.saveNotesId(notesid);
									}

									// This reads the noGesture flag as set above, before the login
									// started.
									if (!AppConstants.noGesture) {
										new GestureLockPrefs(mContext).loadLockPattern();
									}

									BroadcastHelper.sendGestureState(activity, "1".equals(useGesture));

									jsCallback.invoke(setResult("1", ""));
								} else {
									jsCallback.invoke(setResult("0", status));
								}
							} catch (Exception e) {
								Log.error(AppConstants.TAG, e.getMessage(), e);
							}
						}

						@Override
						public void onCheckContactsed(String retless,
								String retdesc, String synccheck,
								String contactsswitch) {
						}
					});
		} catch (Throwable e) {
			// Missing required fields end here, since JSONObject.getString throws on an absent
			// key, and reply with status 0 and an empty reason.
			e.printStackTrace();
			jsCallback.invoke(setResult("0", ""));
		}
	}

	@JSMethod(uiThread = true)
	public void showGestureLockView(final JSCallback jsCallback) {
		try {
			// With no saved pattern the script gets 1 and nothing is launched. Otherwise
			// LockPatternActivity starts in a new task, which is needed because mContext is the
			// application and not an activity, and the script gets 0.
			if (TextUtils.isEmpty(new GestureLockPrefs(mContext).getPattern())) {
				jsCallback.invoke(setResult("1", ""));
			} else {
				Intent intent = new Intent(mContext, LockPatternActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("activity", "com.ralreno.oncon.activity.FragmentMainActivity");
				mContext.startActivity(intent);

				jsCallback.invoke(setResult("0", ""));

				// The class is loaded by name. If loading throws, the Throwable is caught after
				// the callback has already been invoked.
				MyApplication.getInstance().activityStackManager.openActivity(Class
						.forName("com.ralreno.jxceo.activity.WeexLoginActivity"));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a reply map from a status and a reason.
	 */
	private JsonMap setResult(String status, String loginStatus) {
		JsonMap jsonMap = new JsonMap();
		jsonMap.put("status", status);//状态 1、成功，0、失败
		jsonMap.put("loginStatus", loginStatus);//失败的原因
		return jsonMap ;
	}


}
