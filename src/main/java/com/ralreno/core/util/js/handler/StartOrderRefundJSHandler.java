/*
 * Requests a refund for an order through MallPayHelper, built from the page's params, and replies
 * when the helper's callback fires.
 */
package com.ralreno.core.util.js.handler;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonMap;
import unnamed.MallPayHelper;
import unnamed.PayCallback;
import unnamed.RefundOrderRequest;

/**
 * 服务端退款服务
 * 
 */
public class StartOrderRefundJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {

	try {
	    // 取参数
	    JSONObject params = req.getJSONObject("params");
	    if (params == null) {
		returnFailRes("req params not exists");
	    }
	    RefundOrderRequest orRequest = new RefundOrderRequest();
	    orRequest.parseJson(params);

	    MallPayHelper mHelper = new MallPayHelper(webView.getContext());
	    mHelper.refundPacket(orRequest, new PayCallback() {
		@Override
		public void onFinishPayCallBack(JsonMap responseJSON) {
		    String status;
		    try {
			// The reply carries the helper's status and, if resData exists, that value converted
			// to text and parsed again as a JSON object. A JSONException is only printed, leaving
			// the page without a reply.
			status = responseJSON.getString("status");
			JSONObject result = new JSONObject();
			result.put("status", status);
			if (responseJSON.get("resData") != null) {
			    String m = responseJSON.get("resData").toString();
			    result.put("resData", new JSONObject(m));
			    returnRes(result);
			} else {
			    returnRes(result);
			}
		    } catch (JSONException e) {
			e.printStackTrace();
		    }
		}
	    });

	} catch (Throwable e) {
	    // Anything thrown before or inside refundPacket is sent back as a failure carrying its
	    // message.
	    returnFailRes(e.getMessage());
	}

    }

}
