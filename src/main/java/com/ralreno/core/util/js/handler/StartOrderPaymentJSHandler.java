/*
 * Starts an order payment from the page's params through MallPayHelper and replies when the
 * helper's callback fires.
 */
package com.ralreno.core.util.js.handler;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonMap;
import unnamed.MallPayHelper;
import unnamed.OrderRequest;
import unnamed.PayCallback;

/**
 * 支付服务
 */
public class StartOrderPaymentJSHandler extends BaseJSHandler {

    @Override
    public void deal() throws JSONException {

	try {
	    // 取参数
	    JSONObject params = req.getJSONObject("params");
	    if (params == null) {
		returnFailRes("req params not exists");
	    }
	    OrderRequest orRequest = new OrderRequest();
	    orRequest.parseJson(params);

	    MallPayHelper mHelper = new MallPayHelper(webView.getContext());
	    mHelper.payPacket(orRequest, new PayCallback() {
		@Override
		public void onFinishPayCallBack(JsonMap responseJSON) {
		    // Copies status into the reply and, when resData is present, parses its string form
		    // again as a JSON object. A JSONException here is only printed, so the page then gets
		    // no reply.
		    String status;
		    try {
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
	    // Exceptions thrown while reading params, parsing the order or calling payPacket become a
	    // failure reply with their message.
	    returnFailRes(e.getMessage());
	}
    }
}
