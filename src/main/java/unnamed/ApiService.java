package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PublicAccountData;

import org.json.JSONObject;

/**
 * ApiTask 的接口：帐号接口（UserAccountApi）的注册、验证码、资料、登录、改密码，以及用户信息、公众号信息与提交订单，
 * 结果都是 ApiResult（data 为服务器的应答）
 */
public class ApiService extends UserAccountApi {

    public ApiService(Context context) {
        super(context);
    }

    /**
     * 查询用户信息
     * @param mobile 手机号码
     */
    public ApiResult getInfo(String mobile) {
        JSONObject jobj = buildBaseParams(verifyVersion, "m1_get_userinfo");
        try {
            jobj.put("mobile", mobile);
            jobj.put("appid", getPackageName());
        } catch (Exception e) {
            Log.error(e);
        }
        return parseResult(postJson(ApiUrls.ACCOUNT_URL, "m1_get_userinfo", verifyVersion, jobj));
    }

    /**
     * @param password 登录界面加密后的密码（AES，AppConstants.passwordKey）
     */
    public ApiResult login(String username, String password) {
        JSONObject reply = loginByContact(username, password, currentTimestamp(), 1, "aes");
        return parseResult(reply == null ? null : reply.toString());
    }

    public ApiResult updateProfile(String mobile, String nickname, String passwd, String confirm_pwd) {
        return statusResult(setUserInfo(mobile, nickname, passwd, confirm_pwd));
    }

    public ApiResult register(String mobile, String verify_code) {
        return registerByMobile(mobile, verify_code);
    }

    /**
     * 提交订单（当前帐号）
     */
    public ApiResult submitOrder(String merchantId, String orderId, String orderAmount, String orderDesc) {
        JSONObject jobj = buildSessionParams(verifyVersion, "submit_order");
        try {
            jobj.put("orderMerchantID", merchantId);
            jobj.put("orderID", orderId);
            jobj.put("orderAmount", orderAmount);
            jobj.put("orderDesc", orderDesc);
            jobj.put("appId", getPackageName());
        } catch (Exception e) {
            Log.error(e);
        }
        return parseResult(postJson(ApiUrls.ACCOUNT_URL, "submit_order", verifyVersion, jobj));
    }

    /**
     * 修改当前帐号的密码
     */
    public ApiResult changePassword(String oldPassword, String newPassword) {
        AccountData account = AccountData.getInstance();
        return statusResult(updatePassword(account.getUsername(), oldPassword, newPassword, account.getSessionId()));
    }

    /** the public account onconId: data PublicAccountData */
    public ApiResult queryPublicAccountInfo(String onconId) {
        ApiResult result = ApiUrls.call(this, "public_account_info", ApiUrls.json("onconid", onconId));
        if ("0".equals(result.getStatus())) {
            PublicAccountData account = new PublicAccountData();
            account.onconid = onconId;
            account.name = ((JSONObject) result.getData()).optString("name");
            result.setData(account);
        }
        return result;
    }

    public ApiResult verifyCode(String mobile, String code) {
        return checkVerifyCode(mobile, code);
    }

    private static ApiResult statusResult(String status) {
        ApiResult result = new ApiResult();
        result.setStatus(TextUtils.isEmpty(status) ? "1" : status);
        return result;
    }
}
