/*
 * Builds JSON requests for account operations: registration, login, verification codes, password
 * and profile changes, and UUID and homepage lookups. Each request is posted to
 * ApiUrls.ACCOUNT_URL through ApiRequester's post helpers. Every request carries a version, a
 * fresh id from generateRequestId, a type that is also passed to the post as its interface name,
 * action "request" and the package name as app id. Replies are parsed with JsonUtil and returned
 * as an ApiResult, a status string or the raw JSONObject. In most ApiResult methods an empty
 * reply, unparsable JSON or a null status becomes status "1".
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户帐号相关的接口
 */
public class UserAccountApi extends ApiRequester {

	/**
	 * json版本号
	 */
	public static String VERSION_4 = "4.0";

	/**
	 * Static and public, so changing it alters the version every instance sends for login; it is
	 * used only when AppConstants.useV4Protocol is set.
	 */
	public static String currentVersion = VERSION_4; // 当前请求的版本号

	/**
	 * json版本号
	 */
	public String verifyVersion = "1.0";

	/**
	 * json版本号
	 */
	public String defaultVersion = "2.0";

	/**
	 * Kept to supply getPackageName as the app id field of each request.
	 */
	private Context context2;

	/**
	 * @param context
	 */
	public UserAccountApi(Context context) {
		super(context);
		this.context2 = context;
	}

	/**
	 * 使用手机号注册信息
	 * 
	 * @param mobile 手机号码
	 * @param verify_code 验证码
	 * @return
	 */
	public ApiResult registerByMobile(String mobile, String verify_code) {
		JSONObject jobj;
		jobj = new JSONObject();
		ApiResult result = new ApiResult();
		try {
			jobj.put("version", defaultVersion);
			jobj.put("id", generateRequestId());
			jobj.put("type", "m1_register_via_mobile");
			jobj.put("action", "request");
			jobj.put("mobile", mobile);
			jobj.put("verify_code", verify_code);
			jobj.put("appid", context2.getPackageName());
			// An empty reply, an unparsable reply or a null status each give status "1" with the
			// registration failure text.
			String resultStr = postJson(ApiUrls.ACCOUNT_URL,
					"m1_register_via_mobile", defaultVersion, jobj);
			// Set only when the reply has a status; the whole parsed reply then goes into
			// objects[0] for the caller.
			Object resultObject = null;
			// 解析resultStr
			if(StringUtil.isEmpty(resultStr)){
				result.setStatus("1");
				result.setDescription(MyApplication.getInstance().getString(R.string.mobile_reg_fail));
			}else{
				JSONObject jsonObject = JsonUtil.parse(resultStr);
				if(null==jsonObject){
					result.setStatus("1");
					result.setDescription(MyApplication.getInstance().getString(R.string.mobile_reg_fail));
				}else{
					if(jsonObject.isNull("status")){
						result.setStatus("1");
						result.setDescription(MyApplication.getInstance().getString(R.string.mobile_reg_fail));
					}else{
						result.setStatus(jsonObject.getString("status"));
						result.setDescription((jsonObject.has("desc")?jsonObject.getString("desc"):""));
						resultObject = jsonObject;
						result.setObjects(new Object[]{resultObject});
					}
				}
			}
		} catch (JSONException e) {
		}
		return result;
	}


	/**
	 * 通过账号登陆
	 * 
	 * @param username 用户名
	 * @param password 密码
	 * @param timeStamp 客户端时间戳
	 * @param terminalType 终端类型
	 * @param encryptType 加密方式
	 * @return
	 */
	public JSONObject loginByContact(String username, String password,
			String timeStamp, int terminalType, String encryptType) {
		// Delegates with an empty enterID and enterIDType.
		return loginByContactFull(username, password, "", "", timeStamp, terminalType, encryptType);

	}

	/**
	 * 通过账号登陆
	 * 
	 * @param username 用户名
	 * @param password 密码
	 * @param enterID 企业标识
	 * @param enterIDType 企业标识类型
	 * @param timeStamp 客户端时间戳
	 * @param terminalType 终端类型
	 * @param encryptType 加密方式
	 * @return
	 */
	public JSONObject loginByContactFull(String username, String password, String enterID,
			String enterIDType, String timeStamp, int terminalType, String encryptType) {
		JSONObject jobj;
		jobj = new JSONObject();

		try {
			// With the v4 flag, currentVersion goes both into the body and into the post call
			// below, which tests the same flag again; without it, defaultVersion is used in both
			// places.
			if(AppConstants.useV4Protocol){
				jobj.put("version", currentVersion);
			}else{
				jobj.put("version", defaultVersion);
			}
			
			jobj.put("id", generateRequestId());
			jobj.put("type", "m1_contact_login");
			jobj.put("action", "request");
			jobj.put("username", username);
			// The password is AES-encrypted with AppConstants.aesKey and sent as unwrapped Base64
			// only when both v4 and encryptPassword are set; encryptType is then forced to
			// "aesbase64" and the caller's encryptType is ignored.
			if(AppConstants.useV4Protocol&&AppConstants.encryptPassword){
				byte encrypt[] = AesUtil.encrypt(password, AppConstants.aesKey, "");
				String base64Password = new String(Base64.encode(encrypt, Base64.NO_WRAP));
				jobj.put("password", base64Password);
				jobj.put("encryptType", "aesbase64");
			}else{
				jobj.put("password", password);
				jobj.put("encryptType", encryptType);
			}
			
			jobj.put("enterID", enterID);
			jobj.put("enterIDType", enterIDType);
			jobj.put("appid", context2.getPackageName());
			jobj.put("timestamp", timeStamp+"");
			jobj.put("terminalcode", "");
			jobj.put("dtype", "android");
			jobj.put("res", DeviceUtil.getResolution(MyApplication.getInstance()));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Posting happens even if building the body threw, and sends whatever fields were set
		// before the error.
		String resultStr = null;
		if(AppConstants.useV4Protocol){
			resultStr = postJson(ApiUrls.ACCOUNT_URL,
					"m1_contact_login", currentVersion, jobj);
		}else{
			resultStr = postJson(ApiUrls.ACCOUNT_URL,
					"m1_contact_login", defaultVersion, jobj);	
		}
		// Returns the parsed reply itself; callers read status and any other fields from it
		// directly.
		return JsonUtil.parse(resultStr);
	}

	
	/**
	 * 发送验证码
	 * 
	 * @param mobile 手机号码
	 * @return
	 */
	public ApiResult sendVerifyCode(String mobile) {
		JSONObject jobj;
		jobj = new JSONObject();
		ApiResult result = new ApiResult();
		try {
			jobj.put("version", verifyVersion);
			jobj.put("id", generateRequestId());
			jobj.put("type", "m1_send_verify_code");
			jobj.put("action", "request");
			jobj.put("mobile", mobile);
			jobj.put("appid", context2.getPackageName());
			
			String resultStr = postJson(ApiUrls.ACCOUNT_URL,
					"m1_send_verify_code", verifyVersion, jobj);
 
			// Same failure handling as registration, but on success only status and desc are
			// copied and nothing goes into objects.
			if(StringUtil.isEmpty(resultStr)){
				result.setStatus("1");
				result.setDescription(MyApplication.getInstance().getString(R.string.send_verifycode_fail));
			}else{
				JSONObject jsonObject = JsonUtil.parse(resultStr);
				if(null==jsonObject){
					result.setStatus("1");
					result.setDescription(MyApplication.getInstance().getString(R.string.send_verifycode_fail));
				}else{ 
					if(jsonObject.isNull("status")){
						result.setStatus("1");
						result.setDescription(MyApplication.getInstance().getString(R.string.send_verifycode_fail));
					}else{
						result.setStatus(jsonObject.getString("status"));
						result.setDescription((jsonObject.has("desc")?jsonObject.getString("desc"):""));
					}
				} 
			}
			 
		} catch (JSONException e) {
		}
		return result;
	} 

	/**
	* 功能：检查手机验证码
	* @param mobile 手机号码
	* @param code 验证码
	* @return
	 */
	public ApiResult checkVerifyCode(String mobile, String code) {
		ApiResult result = new ApiResult();
		JSONObject jobj;
		jobj = new JSONObject();
		try {
			jobj.put("version", verifyVersion);
			jobj.put("id", generateRequestId());
			jobj.put("type", "m1_check_verify_code");
			jobj.put("action", "request");
			jobj.put("mobile", mobile);
			jobj.put("appid", context2.getPackageName());
			jobj.put("verify_code", code);
			String js = jobj.toString();
			String resultStr = postJson(ApiUrls.ACCOUNT_URL,
					"m1_check_verify_code", verifyVersion, jobj);

			JSONObject ret = JsonUtil.parse(resultStr);

			String status = JsonUtil.optString(ret, "status");

			String desc = JsonUtil.optString(ret, "desc");
			
			// An empty status becomes "1" and an empty desc becomes ""; any Throwable along the
			// way also gives status "1" and is logged.
			result.setStatus(TextUtils.isEmpty(status)?"1":status);
			result.setDescription(TextUtils.isEmpty(desc)?"":desc);
		} catch (Throwable e) {
			result.setStatus("1");
			Log.error(e);
		}
		return result;
	}

	public String updatePassword(String userName, String oldpassword, String newpassword, String sessionId) {
		String password = oldpassword;
		String new_password = newpassword;
		String v= "";
		// When set, both the old and the new password are encrypted as in login and encryptType is
		// added; otherwise both go as given with no encryptType field.
		boolean encrypted = AppConstants.useV4Protocol&&AppConstants.encryptPassword;
		if(encrypted){
			byte encrypt[] = AesUtil.encrypt(password, AppConstants.aesKey, "");
			password = new String(Base64.encode(encrypt, Base64.NO_WRAP));
			 encrypt = AesUtil.encrypt(newpassword, AppConstants.aesKey, "");
			 new_password = new String(Base64.encode(encrypt, Base64.NO_WRAP));
		}
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("version", defaultVersion);
			jobj.put("id", generateRequestId());
			jobj.put("type", "m1_contact_updatePwd");
			jobj.put("action", "request");
			jobj.put("username", userName);
			jobj.put("password", password);
			jobj.put("new_password", new_password);
			jobj.put("appid", context2.getPackageName());
			jobj.put("sessionId", sessionId);
			if(encrypted){
				jobj.put("encryptType", "aesbase64");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		v = jobj.toString();
		// Sent through postEncoded with the serialized string rather than through postJson, and
		// only the reply's status string is returned.
		String resultStr = postEncoded(ApiUrls.ACCOUNT_URL, "m1_contact_updatePwd", defaultVersion, v);
		return JsonUtil.optString(JsonUtil.parse(resultStr), "status");
	}

	/**
	 * 功能：设置用户信息
	 * @param mobile 手机号码
	 * @param nickname 昵称
	 * @param passwd 密码
	 * @param confirm_pwd 确认密码
	 * @return
	 */
	public String setUserInfo(String mobile, String nickname, String passwd, String confirm_pwd) {
		JSONObject jobj;
		jobj = new JSONObject();
		try {
			jobj.put("version", verifyVersion);
			jobj.put("id", generateRequestId());
			jobj.put("type", "m1_set_userinfo");
			jobj.put("action", "request");
			jobj.put("mobile", mobile);
			jobj.put("nickname", nickname);
			jobj.put("passwd", passwd);
			jobj.put("confirm_pwd", confirm_pwd);
			jobj.put("appid", context2.getPackageName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String js = jobj.toString();
		// Uses verifyVersion and returns only the status string of the reply.
		String resultStr = postJson(ApiUrls.ACCOUNT_URL, "m1_set_userinfo", verifyVersion, jobj);
		return JsonUtil.optString(JsonUtil.parse(resultStr), "status");
	}
	
	/**
	 * 根据绑定的手机号获取UUID
	 */
	public ApiResult getOnconUuid2() {
		ApiResult result = new ApiResult();
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("version", verifyVersion);
			jobj.put("id", generateRequestId());
			jobj.put("type", "getOnconUUIDByMobile");
			jobj.put("action", "request");
			jobj.put("appId", context2.getPackageName());
			// The mobile number comes from AccountData's bound phone, not from a parameter; the
			// key here is appId, while most other requests send appid.
			jobj.put("mobile", AccountData.getInstance().getBindphonenumber());
			String jsonstr = jobj.toString();
			String resultStr = postJson(ApiUrls.ACCOUNT_URL, "getOnconUUIDByMobile", verifyVersion, jobj);
			
			if(StringUtil.isEmpty(resultStr)){
				result.setStatus("1");
				result.setDescription(MyApplication.getInstance().getString(R.string.fail));
			}else{
				JSONObject jsonObject = JsonUtil.parse(resultStr);
				if(null==jsonObject){
					result.setStatus("1");
					result.setDescription(MyApplication.getInstance().getString(R.string.fail));
				}else{
					if(jsonObject.isNull("status")){
						result.setStatus("1");
						result.setDescription(MyApplication.getInstance().getString(R.string.fail));
					}else{
						result.setStatus(jsonObject.getString("status"));
						result.setDescription((jsonObject.has("desc")?jsonObject.getString("desc"):""));
						// objects[0] holds the UUID string, or an empty string when the reply has
						// no onconUUID.
						String onconUUID = jsonObject.has("onconUUID") ? jsonObject.getString("onconUUID") : "";
						result.setObjects(new Object[]{onconUUID});
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	 
	/**
	 * 查询首页展示信息
	 * @return
	 */
	  public ApiResult queryHomepage(){
		ApiResult result = new ApiResult();
		JSONObject jobj;
		jobj = new JSONObject();
		// Preset to "1" so that an exception before parseResult returns a failed result; on
		// success, parseResult's ApiResult replaces this object entirely.
		result.setStatus("1");
		try {
			jobj.put("id", generateRequestId());
			jobj.put("version", "1.0");
			jobj.put("type", "query_homepage_show");
			jobj.put("action", "request"); 
			jobj.put("appId", getPackageName());
			jobj.put("mobile", AccountData.getInstance().getBindphonenumber());
			String js = jobj.toString();
			String resultStr = postJson(ApiUrls.ACCOUNT_URL,
					"query_homepage_show", "1.0", jobj);
			result = parseResult(resultStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
		
	}
	  /**
	   * Same flow as sendVerifyCode, but with a fixed version "1.0" and an extra business_type of
	   * "0".
	   */
	  public ApiResult sendVoiceVerifyCode(String mobile) {
			JSONObject jobj;
			jobj = new JSONObject();
			ApiResult result = new ApiResult();
			try {
				jobj.put("version", "1.0");
				jobj.put("id", generateRequestId());
				jobj.put("type", "m1_send_verify_voicecode");
				jobj.put("action", "request");
				jobj.put("mobile", mobile);
				jobj.put("appid", context2.getPackageName());
				jobj.put("business_type", "0");
				String resultStr = postJson(ApiUrls.ACCOUNT_URL,
						"m1_send_verify_voicecode", "1.0", jobj);
	 
				if(StringUtil.isEmpty(resultStr)){
					result.setStatus("1");
					result.setDescription(MyApplication.getInstance().getString(R.string.send_verifycode_fail));
				}else{
					JSONObject jsonObject = JsonUtil.parse(resultStr);
					if(null==jsonObject){
						result.setStatus("1");
						result.setDescription(MyApplication.getInstance().getString(R.string.send_verifycode_fail));
					}else{ 
						if(jsonObject.isNull("status")){
							result.setStatus("1");
							result.setDescription(MyApplication.getInstance().getString(R.string.send_verifycode_fail));
						}else{
							result.setStatus(jsonObject.getString("status"));
							result.setDescription((jsonObject.has("desc")?jsonObject.getString("desc"):""));
						}
					} 
				}
				 
			} catch (JSONException e) {
			}
			return result;
		}
}
