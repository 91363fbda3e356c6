/*
 * Weex module whose openURL sends a link either to the system or to a Weex page in this app.
 * mailto:, tel: and sms: links go out as an ACTION_VIEW intent. Every other non-empty url is sent
 * with the Weex intent action, limited to this app's package, tagged with the category from
 * YXNavigatorModule and carrying the current instance id. Errors are logged and never returned.
 */
package com.ralreno.oncon.weex.module;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;

/**
 * 事件相关api
 */

public class YXEventModule extends WXModule {
    private static final String TAG = "YXEventModule";

    // 邮件、电话、短信交给系统处理，其他链接在weex页面中打开
    @JSMethod(a = true)
    public void openURL(String url) {
        // A null or empty url is ignored.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // 处理邮件dialer
        if (url.startsWith("mailto:")) {
            // The prefix checks are case-sensitive, so "MAILTO:" skips this branch and reaches the
            // Weex path.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mWXSDKInstance.t().startActivity(intent);
            } catch (Exception e) {
                com.ralreno.core.util.Log.error(e);
            }
            return;
        }

        // 处理电话dialer
        if (url.startsWith("tel:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mWXSDKInstance.t().startActivity(intent);
            } catch (Exception e) {
                com.ralreno.core.util.Log.error(e);
            }
            return;
        }

        // 处理短信dialer
        if (url.startsWith("sms:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mWXSDKInstance.t().startActivity(intent);
            } catch (Exception e) {
                com.ralreno.core.util.Log.error(e);
            }
            return;
        }

        try {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                Uri.Builder uriBuilder = uri.buildUpon();
                // A url without a scheme is given "http"; an existing scheme is kept as it is.
                if (TextUtils.isEmpty(scheme)) {
                    uriBuilder.scheme("http");
                }
                Intent mIntent = new Intent("com.taobao.android.intent.action.WEEX", uriBuilder.build());
                // setPackage limits intent resolution to this app's own activities.
                mIntent.setPackage(mWXSDKInstance.t().getPackageName());
                mIntent.addCategory(YXNavigatorModule.WEEX);
                // The caller's instance id travels with the intent as the "instanceId" extra.
                mIntent.putExtra("instanceId", mWXSDKInstance.s());
                mWXSDKInstance.t().startActivity(mIntent);
            }
        } catch (Exception e) {
            WXLogUtils.eTag(TAG, e);
        }
    }
}
