/*
 * Appends the user's phone number, a company code, a company id and a millisecond timestamp to a
 * web address, and a digest signature when a transaction key is given. openWebView builds such an
 * address only when withIdentity is set, taking the company code from the app's preferences, then
 * either loads it into a given web view or starts the web view screen with the address and title.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.WebViewUI;

/**
 * 给应用的网页地址加上当前用户的身份（手机号、企业号、企业编号、时间），有交易秘钥时再加签名
 * （MD5(手机号 + 企业号 + 企业编号 + 时间 + 秘钥)），并在应用内的网页中打开
 */
public class UrlBuilder {

    private final Context context;

    public UrlBuilder(Context context) {
        this.context = context;
    }

    public static String buildUrl(String url, String key, Context context, String enterCode, String enterId) {
        // Null values become empty strings so neither the query nor the signed text contains
        // "null".
        String mobile = StringUtil.normalize(AccountData.getInstance().getBindphonenumber());
        enterCode = StringUtil.normalize(enterCode);
        enterId = StringUtil.normalize(enterId);
        String ts = String.valueOf(System.currentTimeMillis());
        // Uses "&" when the address already has a query: "page" becomes "page?mobile=…",
        // "page?a=1" becomes "page?a=1&mobile=…". The values are URL-encoded; ts is digits only.
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? "&" : "?")
                .append("mobile=").append(Uri.encode(mobile))
                .append("&enter_code=").append(Uri.encode(enterCode))
                .append("&enter_id=").append(Uri.encode(enterId))
                .append("&ts=").append(ts);
        if (!StringUtil.isEmpty(key)) {
            // The digest covers the unencoded values joined in this order with no separator, then
            // the key; a null or empty key adds no sign.
            sb.append("&sign=").append(DigestUtil.digest(mobile + enterCode + enterId + ts + key));
        }
        return sb.toString();
    }

    /** 在应用内的网页界面中按原样打开网页地址，标题为 title */
    public static void open(Context context, String url, String title) {
        // No identity is added, so the address is opened unchanged.
        new UrlBuilder(context).openWebView(null, url, title, false, null, null, null, null, null);
    }

    /**
     * 打开应用的网页：withIdentity 时地址加上用户身份（企业号为当前企业的）；webView 不为空时在其中加载，否则打开网页界面
     */
    public void openWebView(String appId, String url, String title, boolean withIdentity, String transactKey,
                            String memberName, String groupId, String enterId, WebViewUI webView) {
        if (withIdentity) {
            // The company code is the one stored in preferences, not a caller-given one; enterId
            // comes from the caller.
            url = buildUrl(url, transactKey, context, MyApplication.getInstance().preferences.getCompanyId(), enterId);
        }
        if (webView != null) {
            // Loading into the given view skips the screen, so title, appId and groupId go unused
            // in this case.
            webView.loadUrl(url);
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("appid", appId);
        intent.putExtra("groupId", groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
