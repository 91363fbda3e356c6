/*
 * Opens an application entry described by the page on behalf of the signed-in member. The
 * request's params are parsed into a PersonAppData, and the member is looked up by the current
 * user id and bound phone number. AppCenterManager then opens the app with both, and success
 * replies with status "1".
 */
package com.ralreno.core.util.js.handler;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.MemberHelper;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppCenterManager;

public class OpenOnconAppJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {
	try {
	    JSONObject jb = new JSONObject();
	    // 取参数
	    JSONObject params = req.getJSONObject("params");
	    if (params == null) {
		returnFailRes("req params not exists");
	    }
	    PersonAppData data = new PersonAppData();
	    data.parseFromJsonString(req.getString("params"));
	    MemberData member = new MemberHelper(AccountData.getInstance()
		    .getUsername()).findMem(MyApplication.getInstance().settings.getUserId(), AccountData
		    .getInstance().getBindphonenumber());
	    new AppCenterManager(MyApplication.getInstance().appContext.getContext()).openApp(data, member);
	    jb.put("status", "1");
	    returnRes(jb);

	} catch (Throwable e) {
	    // Any Throwable, whether from parsing, the member lookup or the open call, becomes a
	    // failure reply carrying its message.
	    returnFailRes(e.getMessage());
	}
    }

}
