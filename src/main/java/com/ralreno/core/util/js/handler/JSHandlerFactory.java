/*
 * Turns a web page's bridge request into the handler that serves it, choosing by the request's
 * "func" string. Most names map to a handler built directly. Several are loaded by fully qualified
 * class name through reflection, so this class compiles and runs even in builds that leave those
 * classes out. Any name with no match, or a reflective load that fails, yields null, which callers
 * must check for.
 */
package com.ralreno.core.util.js.handler;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.widget.WebViewUI;

import org.json.JSONException;
import org.json.JSONObject;

public class JSHandlerFactory {
    public static BaseJSHandler create(WebViewUI p, JSONObject req,
	    JSONObject address) throws JSONException {
	// org.json's getString throws JSONException when "func" is absent, so a request without it
	// never reaches the switch.
	String funcName = req.getString("func");
	switch (funcName) {
	case "getPerAppInfo":
	    return new GetPerAppInfoJSHandler();
	case "getBDMAC":
	    return new GetBDMACJSHandler();
	case "thirdPluginAuth":
	    return new ThirdPluginAuthJSHandler();
	case "thirdPluginWO":
	    return new ThirdPluginWOJSHandler();
	case "thirdPluginBluetoothSimCardOP":
	    // Class.forName plus newInstance needs the class to exist with an accessible no-argument
	    // constructor and to extend BaseJSHandler. Any failure, including the cast, is caught as
	    // Throwable and logged, and the break drops to the final return of null.
	    try {
		return (BaseJSHandler) Class
			.forName(
				"com.ralreno.core.util.js.handler.ThirdPluginBluetoothSimCardOPJSHandler")
			.newInstance();
	    } catch (Throwable e) {
		Log.error(e);
		break;
	    }
	case "changeAccount":
	    return new ChangeAccountJSHandler();
	case "startAppCenterPage":
	    return new StartAppCenterPageJSHandler();
	case "recognizeBankCard":
	    return new RecognizeBankCardJSHandler();
	case "getDeviceInfo":
	    return new GetDeviceInfoJSHandler();

	// For example "getWXAuth" returns a new GetWXAuthJSHandler; each call builds a fresh instance,
	// so handlers share no per-request state through this factory.
	case "getWXAuth":
	    return new GetWXAuthJSHandler();

	case "getWXUserInfo":
	    return new GetWXUserInfoJSHandler();

	case "setWebRotateAble":
	    return new SetWebRotateAbleJSHandler();
	case "openOnconApp":
	    return new OpenOnconAppJSHandler();
	case "EAccountSDKLogin":
	    try {
		return (BaseJSHandler) Class
			.forName(
				"com.ralreno.core.util.js.handler.EAccountSDKLoginJSHandler")
			.newInstance();
	    } catch (Throwable e) {
		Log.error(e);
		break;
	    }
	case "jumpCallShow":
	    try {
		return (BaseJSHandler) Class
			.forName(
				"com.ralreno.rhtx.handler.JumpCallShowJSHandler")
			.newInstance();
	    } catch (Throwable e) {
		Log.error(e);
		break;
	    }
	case "startOrderPayment":
	    // 支付服务
	    return new StartOrderPaymentJSHandler();
	case "startOrderRefund":
	    // 退款服务
	    return new StartOrderRefundJSHandler();
	// The braces only scope the block; the break inside catch still leaves the switch rather than
	// falling into the next case.
	case "getSRIDCard": {
	    try {
		return (BaseJSHandler) Class
			.forName(
				"com.ralreno.cqyiqi.util.jshandler.StartSRreaderPageJSHandler")
			.newInstance();
	    } catch (Throwable e) {
		Log.error(e);
		break;
	    }
	}
	case "getKAERIDCard": {
	    try {
		return (BaseJSHandler) Class
			.forName(
				"com.ralreno.cqyiqi.util.jshandler.StartKAERreaderPageJSHandler")
			.newInstance();
	    } catch (Throwable e) {
		Log.error(e);
		break;
	    }
	}

	case "selectBLEDevice":
	    return new StartReadIDCardJSHandler();

	case "getUMSDKAccesstoken": {
	    try {
		return (BaseJSHandler) Class
			.forName(
				"com.ralreno.jxceo.util.jshandler.GetUMSDKAccesstokenJSHandler")
			.newInstance();
	    } catch (Throwable e) {
		Log.error(e);
		break;
	    }
	}

	case "getUrlWithAppActivated": {
	    try {
		return (BaseJSHandler) Class
			.forName(
				"com.ralreno.cqyiqi.util.jshandler.GetUrlWithAppActivitedJsHandler")
			.newInstance();
	    } catch (Throwable e) {
		Log.error(e);
		break;
	    }
	}
	case "setAppBarBadge":
	    return new SetAppBarBadgeJSHandler();

	case "getPhoto2":
	    return new GetPhoto2JSHandler();
	case "openViewFromClass":
	    return new OpenViewFromClassJSHandler();
	case "switchEnterprises":
	    return new SwitchEnterprisesJSHandler();

	case "startScanBusinessCard":
	    return new StartScanBusinessCardJSHandler();
	case "getPhotosOrVideo":
	    return new GetPthotOrVideoJSHander();
	case "startCamera":
	    return new SrartCameraJSHandler();
	case "uploadFileList":
	    return new UpLoadFileListJSHandlerTMP();
	case "readCardCMOS":
	    try {
		return (BaseJSHandler) Class
			.forName(
				"com.ralreno.jl.cmcccrm.utils.jshandler.ReadCardCMOSJSHandler")
			.newInstance();
	    } catch (Throwable e) {
		Log.error(e);
		break;
	    }
	case "writeCardCMOS":
	    try {
		return (BaseJSHandler) Class
			.forName(
				"com.ralreno.jl.cmcccrm.utils.jshandler.WriteCardCMOSJSHandler")
			.newInstance();
	    } catch (Throwable e) {
		Log.error(e);
		break;
	    }
	// Unknown names end here, since string cases match exactly and case-sensitively; "getwxauth",
	// for instance, matches nothing.
	default:
	    break;
	}
	// Reached only after a break, so null means either an unknown func or a reflective load that
	// failed.
	return null;
    }
}
