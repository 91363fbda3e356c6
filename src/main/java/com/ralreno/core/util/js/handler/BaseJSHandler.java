/*
 * Base for handlers that answer calls made from a web page's JavaScript bridge. A caller passes
 * the view, the request and a response object through init and then calls deal. The subclass
 * replies through one of the return methods, each of which stores a payload under "__params" in
 * the shared response object. It then sends the whole response to the page by loading a
 * javascript: URL that calls the bridge's message function with that JSON. The plain variants
 * store the payload as a JSON string, while the New variants nest it as an object.
 */
package com.ralreno.core.util.js.handler;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.widget.WebViewUI;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.JsonMap;

public abstract class BaseJSHandler {
    /**
     * Request and response set by init; every return call overwrites "__params" in res and resends
     * the whole object, so a second reply replaces the first payload.
     */
    protected JSONObject req;
    protected JSONObject res;
    WebViewUI webView;

    /**
     * 该方法必须先被调用
     * @param webView
     * @param req
     * @param res
     */
    public void init(WebViewUI webView,JSONObject req,JSONObject res){
        this.webView = webView;
        this.req = req;
        this.res = res;
    }

    public abstract void deal() throws JSONException;

    /**
     * Failure reply with no reason: the page receives "err_msg" as the string {"status":"0"}, the
     * same shape returnRes(JSONObject) produces.
     */
    public void returnFailRes() throws JSONException {
        JSONObject res1 = new JSONObject();
        res1.put("status","0");

        JSONObject params = new JSONObject();
        params.put("err_msg",res1.toString());

        res.put("__params",params);

        returnRes();
    }

    public void returnFailRes(String desc) throws JSONException {
        JSONObject res1 = new JSONObject();
        res1.put("status","0");
        res1.put("desc",desc);

        JSONObject params = new JSONObject();
        params.put("err_msg",res1.toString());

        res.put("__params",params);

        returnRes();
    }

    /**
     * Serializes json to text before nesting it, so the page gets err_msg as a string it must
     * parse itself; returnResNew nests the object instead.
     */
    public void returnRes(JSONObject json) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("err_msg",json.toString());

        res.put("__params",params);

        Log.debug(AppConstants.LOG_TAG,"JSApi.deal.res:"+res);
        webView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin("+res.toString()+");");
    }

    /**
     * Nests the status object directly, then sends through returnRes(), which only logs and posts
     * whatever res now holds.
     */
    public void returnFailResNew() throws JSONException {
        JSONObject res1 = new JSONObject();
        res1.put("status","0");

        JSONObject params = new JSONObject();
        params.put("err_msg",res1);

        res.put("__params",params);

        returnRes();
    }

    public void returnResNew(JSONObject json) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("err_msg",json);

        res.put("__params",params);

        Log.debug(AppConstants.LOG_TAG,"JSApi.deal.res:"+res);
        webView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin("+res.toString()+");");
    }
    public void returnResNew(JsonMap json) throws JSONException {
        JSONObject object=new JSONObject();
        object.put("err_msg",json);
        res.put("__params",object);
        Log.debug(AppConstants.LOG_TAG,"JSApi.deal.res:"+res);
        webView.loadUrl("javascript:YixinJSBridge"+"._handleMessageFromYixin(" + res.toString() + ");");
    }


    /**
     * Sends res exactly as it stands, so any "__params" must already be set by the caller.
     */
    public void returnRes()  {
        Log.debug(AppConstants.LOG_TAG,"JSApi.deal.res:"+res);
        webView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin("+res.toString()+");");
    }

    /**
     * Shows the wait dialog only when the view's context is one of the two activity base classes;
     * any other context does nothing, and hideProgressDialog applies the same check.
     */
    public void showProgressDialog(){
        if(webView.getContext() instanceof BaseActivity){
            ((BaseActivity)webView.getContext()).showProgressDialog(R.string.wait,true);
        }else if(webView.getContext() instanceof FragmentBaseActivity){
            ((FragmentBaseActivity)webView.getContext()).showProgressDialog(R.string.wait,true);
        }
    }

    public void hideProgressDialog(){
        if(webView.getContext() instanceof BaseActivity){
            ((BaseActivity)webView.getContext()).hideProgressDialog();
        }else if(webView.getContext() instanceof FragmentBaseActivity){
            ((FragmentBaseActivity)webView.getContext()).hideProgressDialog();
        }
    }
}
