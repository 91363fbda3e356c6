/*
 * Weex module that lets script pages navigate the host app: open a web page or another Weex page,
 * launch an app-center entry, open a chat, start plugin activities, go back, scan a business card
 * and show the user's QR code. Most methods send no reply. They start activities from the Weex
 * instance's context or from the top activity of the application's activity stack, and they catch
 * and log errors. startScanBusinessCard alone answers through a JSCallback, via a listener
 * registered statically before its activity starts. Several methods first log their raw params
 * through WeexUtil.log.
 */
package com.ralreno.oncon.weex.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ryg.dynamicload.internal.DLIntent;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.js.handler.JSHandlerListener;
import com.ralreno.core.util.js.handler.StartScanBusinessCardActivity;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.weex.WeexUtil;
import com.ralreno.oncon.weex.WeexViewActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PluginLauncher;
import unnamed.AppConstants;
import unnamed.JsonUtil;
import unnamed.ChatItem;
import unnamed.ContactManager2;
import unnamed.AppCenterManager;
import unnamed.JsonParams;

public class YXEvent extends WXModule{

    @JSMethod(a = false)
    public void openWebUrl(String params){
        try {
            Intent intent=new Intent(mWXSDKInstance.t(), WebViewActivity.class);
            Bundle bundle=new Bundle();
            JSONObject jsonObject = JsonUtil.parseObject(params);
            String hideTitle = "";
            // A missing hideTitle or url becomes an empty string, and both are passed to
            // WebViewActivity as bundle extras.
            if(jsonObject.has("hideTitle")) hideTitle = jsonObject.getString("hideTitle");
            String url = "";
            if(jsonObject.has("url")) url = jsonObject.getString("url");

            bundle.putString("hideTitle", hideTitle);
            bundle.putString("url", url);
            intent.putExtras(bundle);
            // Both static flags in AppConstants are set to false before every launch from here,
            // whatever an earlier caller left in them.
            AppConstants.webTitleFlag=false;
            AppConstants.webCacheFlag=false;
            mWXSDKInstance.t().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JSMethod(a = false)
    public void openWeexUrl(String url){
        com.ralreno.core.util.Log.error("TAG", "打开跳转到新的weex的链接" + url);
        com.ralreno.core.util.Log.error("TAG", "调用了这个");
        Intent intent = new Intent(mWXSDKInstance.t(),WeexViewActivity.class);
        // The url is passed unchanged as the "path" extra of WeexViewActivity.
        intent.putExtra("path",url);
        mWXSDKInstance.t().startActivity(intent);
    }


    @JSMethod(a = true)
    public void openApp(String params){
        WeexUtil.log(params,"req");
        com.ralreno.core.util.Log.debug("zyule", "YXEvent");
        PersonAppData appData=new PersonAppData();
        // The params JSON fills a PersonAppData. The member record is then looked up by the stored
        // company id and the account's bound phone number, and AppCenterManager opens the app from
        // the top activity.
        appData.parseFromJsonString(params);
        MemberData memData=new MemberHelper(AccountData.getInstance().getUsername()).findMem(MyApplication.getInstance().preferences.getCompanyId(), AccountData.getInstance().getBindphonenumber());
        new AppCenterManager(MyApplication.getInstance().activityStackManager.getTopActivity()).openApp(appData, memData);
    }

    @JSMethod(a = true)
    public void openChattingView(String params){
        WeexUtil.log(params,"req");
        try {
            JSONObject json=new JSONObject(params);
            String type=json.getString("chattype");
            String account=json.getString("chatacct");
            // The unread count comes from the cached chat map, keyed by account; with no entry it
            // stays 0.
            ChatItem chatItem= ContactManager2.getInstance().getChatMap().get(account);
            int unreadCount=0;
            if(chatItem!=null){
                unreadCount=chatItem.unreadCount.get();
            }
            // chattype "2" opens the group message list and any other value opens the single-chat
            // list. A missing chattype or chatacct makes getString throw, which is logged, and
            // nothing opens.
            if("2".equals(type)){
                Intent intent = new Intent(mWXSDKInstance.t(), IMGroupMessageListActivity.class);
                intent.putExtra("unreadMsgCount", unreadCount);
                intent.putExtra("data", account);
                mWXSDKInstance.t().startActivity(intent);
            }else{
                Intent intent = new Intent(mWXSDKInstance.t(), IMMessageListActivity.class);
                intent.putExtra("unreadMsgCount", unreadCount);
                intent.putExtra("data", account);
                mWXSDKInstance.t().startActivity(intent);
            }
        } catch (Exception e) {
            com.ralreno.core.util.Log.error(e);
        }
    }

    @JSMethod(a = true)
    public void openViewFromClass(String params){
        WeexUtil.log(params,"req");
        try {
            PluginLauncher launcher = PluginLauncher.getInstance(mWXSDKInstance.t());
            // params is used as the whole activity class name, started inside the plugin package
            // named in AppConstants.
            DLIntent intent = new DLIntent(AppConstants.dlPluginPackage, params);
            launcher.startPluginActivity(mWXSDKInstance.t(), intent);
        }catch (Exception e){
            com.ralreno.core.util.Log.error(e);
        }
    }

    @JSMethod(a = true)
    public void goBack(String params){
        WeexUtil.log(params,"req");
        try {
            Activity activity=MyApplication.getInstance().activityStackManager.getTopActivity();
            // The main activity is moved to the background instead of being finished; any other
            // top activity is closed.
            if(activity instanceof FragmentMainActivity){
                activity.moveTaskToBack(true);
            }else{
                activity.finish();
            }
        } catch (Exception e) {
            // A null top activity throws here, and the error is only logged.
            com.ralreno.core.util.Log.error(e);
        }
    }

    @JSMethod(a = false)
    public void startScanBusinessCard(final JSCallback jsCallback){
        // The listener is stored statically before the activity starts, so that the scan result
        // can reach this page's callback.
        StartScanBusinessCardActivity.setJsHandlerListener(new JSHandlerListener() {
            @Override
            public void dealed(JSONObject obj) {
                try {
                    if(obj==null){
                        // A null result is reported as a failure with an empty message.
                        jsCallback.invoke(WeexUtil.genFailRes(""));
                    }else{
                        jsCallback.invoke(JsonParams.parse(obj.toString()));
                    }
                } catch (Exception e) {
                    // If the result cannot be parsed or delivered, a failure carrying the
                    // exception's message is sent; errors from that second invoke are only
                    // printed.
                    try {
                        jsCallback.invoke(WeexUtil.genFailRes(e.getMessage()));
                    } catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
            }
        });
        StartScanBusinessCardActivity.start(mWXSDKInstance.t());
    }

    @JSMethod(a = true)
    public void openMyQRCodeView(String params){
        WeexUtil.log(params,"req");
        String desc = null;
        try {
            JSONObject js = new JSONObject(params);
            // A missing or malformed desc leaves it null, and the QR code activity still starts
            // with a null "desc" extra.
            desc = js.getString("desc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            PluginLauncher launcher = PluginLauncher.getInstance(mWXSDKInstance.t());
            DLIntent intent = new DLIntent(AppConstants.dlPluginPackage, "com.ralreno.oncon.activity.MyQRCodeActivity");
            intent.putExtra("desc", desc);
            launcher.startPluginActivity(mWXSDKInstance.t(), intent);
        }catch (Exception e){
            com.ralreno.core.util.Log.error(e);
        }
    }

}
