/*
 * Builds, signs, encrypts and sends API requests, then decrypts and checks the responses. postJson
 * and postEncoded encrypt the body with encryptBody, fill the URL template with signUrl (which
 * signs that encrypted body), and pass both to post, which calls sendRequest. sendRequest picks
 * how to send and how to decrypt from the body prefix, the response prefix and the issecurity=true
 * URL flag, and flags the shared TokenManager when the token-expiry code comes back. The context
 * is static and shared by every instance and by buildUploadUrl, so an instance must be constructed
 * before that static method runs. The build*Params helpers create the common request JSON, and the
 * upload and download helpers produce signed file URLs.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.json.JSONObject;

public class ApiRequester {
    /**
     * Static, so each new ApiRequester replaces the context used by all instances and by the
     * static buildUploadUrl.
     */
    protected static Context context;
    /**
     * httpClient
     */
    protected BytePostClient httpClient;

    /**
     * Stores the context in the shared static field and gives this instance its own client.
     */
    public ApiRequester(Context _context) {
        context = _context;
        httpClient = new BytePostClient();
    }

    /**
     * Encryption comes first because signUrl signs the encrypted text, and that exact string must
     * be the body sent. The plain JSON is logged here because sendRequest later sees only the
     * prefixed ciphertext and logs "req: is not json".
     */
    public String postJson(String url, String name, String version,
                           JSONObject json) {
        String requestBody = encryptJson(name, json);
        logRequest(json.toString());
        return post(signUrl(url, name, version, requestBody), requestBody);
    }

    /**
     * Same flow as postJson for a body that is already a JSON string.
     */
    public String postEncoded(String url, String name, String version,
                              String json) {
        String requestBody = encryptBody(name, json);
        logRequest(json);
        return post(signUrl(url, name, version, requestBody), requestBody);
    }

    /**
     * Prints only a non-empty body starting with "{", so bodies with an encryption prefix log just
     * a marker and not their content.
     */
    public void logRequest(String body) {
        if (TextUtils.isEmpty(body)) {
            Log.debug("req: is empty");
            return;
        }

        if (!body.startsWith("{")) {
            Log.debug("req: is not json");
            return;
        }
        Log.debug("req:" + body);
    }

    /**
     * Same filter as logRequest, applied after decryption, so readable JSON responses are printed
     * in full.
     */
    public void logResponse(String body) {
        if (TextUtils.isEmpty(body)) {
            Log.debug("res: is empty");
            return;
        }

        if (!body.startsWith("{")) {
            Log.debug("res: is not json");
            return;
        }
        Log.debug("res:" + body);
    }

    /**
     * Uses a fixed 30000 ms timeout and a text/plain UTF-8 content type, and returns whatever
     * sendRequest returns, including its localized error text.
     */
    public String post(String url, String param) {
        return sendRequest(url, param, 30000,
                "text/plain;charset=UTF-8");
    }

    /**
     * 发送请求（按需加密请求体并解密响应）
     */
    public String sendRequest(String url, String json, int requestTimeout,
                              String contentType) {
        try {
            // When offline, or when the url is empty or equals the literal marker, a localized
            // message is returned instead of null. parseResult turns such non-JSON text into
            // status "1".
            if (!NetworkUtil.isNetworkAvailable(context)) {
                return MyApplication.getInstance().getResources().getString(R.string.network_disconnection);
            }


            if (TextUtils.isEmpty(url)
                    || url.equals("YOUR_API_SIGN_KEY")) {
                return MyApplication.getInstance().getResources().getString(R.string.net_address_is_empty);
            }

            Log.debug(stripQuery(url));

            String resultStr;
            logRequest(json);

            // Bodies already prefixed by encryptBody are sent unchanged. Otherwise a url
            // containing issecurity=true gets the body AES-encrypted with AppConstants.AES_KEY,
            // and any other url gets the raw UTF-8 bytes.
            if (json.startsWith("encryption1.0:")
                    || json.startsWith("encryption2.0:")) {
                resultStr = httpClient.send(url, json.getBytes(),
                        requestTimeout, contentType);
            } else if (!TextUtils.isEmpty(url) && (url.indexOf("issecurity=true") != -1)) {
                String encryJson = AesUtil
                        .encrypt(json, AppConstants.AES_KEY);
                resultStr = httpClient.send(url, encryJson.getBytes(),
                        requestTimeout, contentType);
            } else {
                resultStr = httpClient.send(url,
                        json.getBytes("UTF-8"), requestTimeout, contentType);
            }

            // An empty or null response returns null. The failure is logged only for issecurity
            // urls.
            if (TextUtils.isEmpty(resultStr)) {
                if (!TextUtils.isEmpty(url) && (url.indexOf("issecurity=true") != -1)) {
                    Log.error(AppConstants.LOG_TAG, stripQuery(url) + " 接口加密响应失败");
                }
                return null;
            }
            // "encryption1.0:" is AES-decrypted with getCipherIv(). "encryption2.0:" is
            // Base64-decoded and then RSA-decrypted with the public cipher key. A response with no
            // prefix on an issecurity url is AES-decrypted with AES_KEY, and any other response is
            // used as is. For "encryption2.0:XYZ", only "XYZ" is decoded.
            if (resultStr.startsWith("encryption1.0:")) {
                resultStr = AesUtil.decrypt(resultStr.substring("encryption1.0:".length()), getCipherIv());
            } else if (resultStr.startsWith("encryption2.0:")) {
                String substring = resultStr.substring("encryption2.0:".length());
                byte[] decode = Base64Util.decode(substring);
                resultStr = new String(RsaUtil.decryptByPublicKey(decode, getCipherKey()));
            } else if (!TextUtils.isEmpty(url) && (url.indexOf("issecurity=true") != -1)) {
                resultStr = AesUtil.decrypt(resultStr, AppConstants.AES_KEY);
            }
            logResponse(resultStr);

            // The response is parsed only to read its code, and the decrypted string is what gets
            // returned. Non-JSON text throws here and the method returns null.
            JSONObject body = new JSONObject(resultStr);
            // errcode takes precedence: {"errcode":"0","status":"44007"} reads "0" and does not
            // flag the token. With neither key present, status stays "" and nothing is flagged.
            String key = "";
            if (body.has("errcode")) {
                key = "errcode";
            } else if (body.has("status")) {
                key = "status";
            }
            String status = "";
            if (!TextUtils.isEmpty(key)) {
                status = body.getString(key);
            }
            // 44007：token 失效
            if ("44007".equalsIgnoreCase(status)) {
                TokenManager.getInstance().setTokenInvalid(true);
            }

            return resultStr;
        } catch (Exception e) {
            Log.error(AppConstants.LOG_TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * 发送明文
     */
    public String sendPlain(String url, String plain, int requestTimeout,
                            String contentType) {
        // Uses the same guards and logging as sendRequest, but the body always goes out as plain
        // UTF-8 bytes, the response is neither decrypted nor parsed, and the token state is never
        // touched.
        try {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                return MyApplication.getInstance().getResources().getString(R.string.network_disconnection);
            }


            if (TextUtils.isEmpty(url)
                    || url.equals("YOUR_API_SIGN_KEY")) {
                return MyApplication.getInstance().getResources().getString(R.string.net_address_is_empty);
            }

            Log.debug(stripQuery(url));

            logRequest(plain);

            String resultStr = httpClient.send(url,
                    plain.getBytes("UTF-8"), requestTimeout, contentType);

            if (TextUtils.isEmpty(resultStr)) {
                if (!TextUtils.isEmpty(url) && (url.indexOf("issecurity=true") != -1)) {
                    Log.error(AppConstants.LOG_TAG, stripQuery(url) + " 接口加密响应失败");
                }
                return null;
            }
            logResponse(resultStr);
            return resultStr;
        } catch (Exception e) {
            Log.error(AppConstants.LOG_TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * 检查响应：errcode（或 status）为 44007 时标记 token 失效；返回响应是否为 JSON 对象
     */
    public boolean checkResponse(String response) {
        JSONObject body = JsonUtil.parse(response);
        // optString returns "" for a missing key, so a body with neither errcode nor status is not
        // flagged, and errcode wins when both are present.
        String status = body == null ? "" : body.optString(body.has("errcode") ? "errcode" : "status");
        if ("44007".equalsIgnoreCase(status)) {
            TokenManager.getInstance().setTokenInvalid(true);
        }
        return body != null;
    }

    /**
     * 去掉 url 的查询参数（其中含 token 与签名），用于日志
     */
    private static String stripQuery(String url) {
        if (url == null) {
            return null;
        }
        int queryStart = url.indexOf('?');
        return queryStart >= 0 ? url.substring(0, queryStart) : url;
    }


    /**
     * nextInt(899999) yields 0 to 899998, and adding 100000 gives a six-digit id from 100000 to
     * 999998. A new Random is created per call, so ids can repeat.
     */
    public static String generateRequestId() {
        Random random = new Random();
        return (random.nextInt(899999) + 100000) + "";
    }

    /**
     * The first argument is stored under "version" despite its name. Every build*Params method
     * starts from the same four fields (version, random id, type = name, action "request") and
     * adds at most two of its own. A JSONException is logged and the partly filled object is still
     * returned.
     */
    public JSONObject buildBaseParams(String url, String name) {
        JSONObject json_param_common = new JSONObject();
        try {
            json_param_common
                    .put("version", url);
            json_param_common.put("id", "" + generateRequestId());
            json_param_common.put("type", name);
            json_param_common.put("action", "request");
        } catch (Exception e) {
            Log.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return json_param_common;
    }

    /**
     * 带登录请求参数
     */
    public JSONObject buildSessionParams(String version, String name) {
        // Adds the session id and bound phone number held by AccountData to the common fields.
        JSONObject json_param_common = new JSONObject();
        try {
            json_param_common.put("version", version);
            json_param_common.put("id", "" + generateRequestId());
            json_param_common.put("type", name);
            json_param_common.put("action", "request");
            json_param_common.put("sessionid", AccountData.getInstance().getSessionId());
            json_param_common.put("mobile", AccountData.getInstance().getBindphonenumber());
        } catch (Exception e) {
            Log.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return json_param_common;
    }


    /**
     * Adds a fixed "source" of "android" to the common fields.
     */
    public JSONObject buildSourceParams(String version, String name) {
        JSONObject json_param_common = new JSONObject();
        try {
            json_param_common.put("version", version);
            json_param_common.put("id", "" + generateRequestId());
            json_param_common.put("type", name);
            json_param_common.put("action", "request");
            json_param_common.put("source", "android");
        } catch (Exception e) {
            Log.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return json_param_common;
    }

    /**
     * 请求参数：分辨率
     */
    public JSONObject buildDeviceParams(String version, String name) {
        JSONObject json_param_common = new JSONObject();
        try {
            json_param_common.put("version", version);
            json_param_common.put("id", "" + generateRequestId());
            json_param_common.put("type", name);
            json_param_common.put("action", "request");
            json_param_common.put("res", DeviceUtil.getResolution(MyApplication.getInstance()));
        } catch (Exception e) {
            Log.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return json_param_common;
    }

    /**
     * 请求参数：手机号
     */
    public JSONObject buildMobileParams(String version, String name) {
        JSONObject json_param_common = new JSONObject();
        try {
            json_param_common.put("version", version);
            json_param_common.put("id", "" + generateRequestId());
            json_param_common.put("type", name);
            json_param_common.put("action", "request");
            json_param_common.put("mobile", AccountData.getInstance().getBindphonenumber());
        } catch (Exception e) {
            Log.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return json_param_common;
    }

    /**
     * 请求参数：sessionid
     */
    public JSONObject buildSessionIdParams(String version, String name) {
        JSONObject json_param_common = new JSONObject();
        try {
            json_param_common.put("version", version);
            json_param_common.put("id", "" + generateRequestId());
            json_param_common.put("type", name);
            json_param_common.put("action", "request");
            json_param_common.put("sessionid", AccountData.getInstance().getSessionId());
        } catch (Exception e) {
            Log.error(AppConstants.LOG_TAG, e.getMessage(), e);
        }
        return json_param_common;
    }


    /**
     * A null or empty body, non-JSON text such as the offline message, or JSON without "status"
     * all give status "1". Otherwise status and the optional desc are copied, and the whole
     * JSONObject becomes the single element of data. Unlike sendRequest, errcode is not read here.
     */
    public ApiResult parseResult(String responseBody) {
        ApiResult result = new ApiResult();
        if (null == responseBody || TextUtils.isEmpty(responseBody)) {
            result.setStatus("1");
        } else {
            try {
                JSONObject json = new JSONObject(responseBody);
                if (json != null && json.has("status")) {
                    result.setStatus(json.getString("status"));
                    result.setDesc(json.has("desc") ? json.getString("desc") : "");
                    result.setData(new Object[]{json});
                } else {
                    result.setStatus("1");
                }
            } catch (Exception e) {
                Log.error(AppConstants.LOG_TAG, e.getMessage(), e);
                result.setStatus("1");
            }
        }
        return result;
    }

    /**
     * ${NAME}, ${VERSION} and ${SECURITY} are always filled, with a "v" prefix on the version
     * ("2.0" becomes "v2.0"). When ENCRYPT_ENABLED is set, the client and signing fields are
     * filled too; otherwise only the literal marker is appended. Placeholders that are not in the
     * template are simply ignored by replace.
     */
    public static String signUrl(String url, String name, String version, String body) {
        String url2 = url
                .replace("${NAME}", name)
                .replace("${VERSION}", "v" + version)
                .replace("${SECURITY}", "true");
        if (AppConstants.ENCRYPT_ENABLED) {
            String clientId = getClientId();
            url2 = url2
                    .replace("${client_id}", clientId)
                    .replace("${grant_type}", name);
            String clientSecret = "";
            // hashCode can be negative, so the signature code may read like "-12345".
            int signatureCode = CallDialer.getDeviceId(MyApplication.getInstance()).hashCode();
            try {
                // If encryption fails, the secret stays "" and the URL and signature are built
                // with the empty value.
                clientSecret = Base64Util.encode(RsaUtil.encryptByPublicKey(getClientSecret().getBytes(), getCipherKey()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            url2 = url2
                    .replace("${client_secret}", URLEncoder.encode(clientSecret))
                    .replace("${signature_code}", String.valueOf(signatureCode));
            String flowId = generateFlowId();
            String ts = currentTimestamp();
            // The signature uses the same flowId and ts put into the URL, and the unencoded Base64
            // secret, while the URL carries the URL-encoded form. The body must be exactly the
            // string that will be sent.
            String sign = buildSignParams(name, clientSecret, String.valueOf(signatureCode), flowId, ts, body);
            url2 = url2
                    .replace("${flow_id}", flowId)
                    .replace("${ts}", ts);
            // For client_credential the ${access_token} placeholder is left as is.
            if (!"client_credential".equalsIgnoreCase(name)) {
                url2 = url2.replace("${access_token}", TokenManager.getInstance().getToken());
            }
            url2 = url2
                    .replace("${sign}", sign);
        } else {
            url2 += "YOUR_API_SIGN_KEY";
        }
        return url2;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * 获取当前app版本号
     */
    public String getVersionName() {
        // Returns "" when the package lookup fails.
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getClientId() {
        return ApiConfig.getInstance().clientId;
    }

    public static String getClientSecret() {
        return ApiConfig.getInstance().clientSecret;
    }

    public static String getCipherKey() {
        return ApiConfig.getInstance().cipherKey;
    }

    /**
     * Takes the first 16 characters of the client secret; a secret shorter than 16 throws
     * StringIndexOutOfBoundsException.
     */
    public static String getCipherIv() {
        return ApiConfig.getInstance().clientSecret.substring(0, 16);
    }

    /**
     * yyyyMMddHHmmssSSS + 6 位随机数字
     */
    public static String generateFlowId() {
        // 17 timestamp digits plus 6 random digits give a 23-character numeric id.
        String prefix = DateFormatUtils.format(new Date(), "yyyyMMddHHmmssSSS");
        return prefix + RandomStringUtils.randomNumeric(6);
    }

    /**
     * Epoch milliseconds as a decimal string.
     */
    public static String currentTimestamp() {
        return System.currentTimeMillis() + "";
    }

    /**
     * client_credential signs the client id, encrypted secret, grant type, signature code and ts,
     * with no flow id. Every other name signs the access token, client id, flow id and ts.
     * RequestSigner2 combines these with the raw client secret and the body. Any Throwable gives
     * "" as the signature.
     */
    public static String buildSignParams(String name, String clientSecret, String signatureCode, String flowId, String ts, String body) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            if ("client_credential".equalsIgnoreCase(name)) {
                params.put("client_id", getClientId());
                params.put("client_secret", clientSecret);
                params.put("grant_type", name);
                params.put("signature_code", signatureCode);
                params.put("ts", ts);
            } else {
                params.put("access_token", TokenManager.getInstance().getToken());
                params.put("client_id", getClientId());
                params.put("flow_id", flowId);
                params.put("ts", ts);
            }

            return RequestSigner2.buildSignedQuery(params, getClientSecret(), body);
        } catch (Throwable e) {
            Log.error(e);
        }
        return "";
    }

    public static String encryptJson(String name, JSONObject json) {
        String json2 = json.toString();
        return encryptBody(name, json2);
    }

    /**
     * With encryption on, a null or empty ENCRYPT_V2_NAMES leaves every body plain. Names in that
     * list (case-insensitive) get RSA public-key encryption, Base64 and the "encryption2.0:"
     * prefix, and all other names get AES with getCipherIv() and "encryption1.0:". With encryption
     * off, or on any exception, the plain text is returned. These prefixes are how sendRequest
     * knows not to encrypt again.
     */
    public static String encryptBody(String name, String json) {
        if (AppConstants.ENCRYPT_ENABLED) {
            try {
                String[] encryptNames2 = ApiConfig.ENCRYPT_V2_NAMES;
                if (encryptNames2 == null || encryptNames2.length == 0) {
                    return json;
                }
                boolean found = false;
                for (String encryptName2 : encryptNames2) {
                    if (encryptName2.equalsIgnoreCase(name)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    byte[] bytes = json.getBytes();
                    byte[] bytes3 = RsaUtil.encryptByPublicKey(bytes, getCipherKey());
                    return (json = "encryption2.0:" + Base64Util.encode(bytes3));
                }
                return (json = "encryption1.0:" + AesUtil.encrypt(json, ApiRequester.getCipherIv()));
            } catch (Exception e) {
                Log.error(e);
            }
        }
        return json;
    }

    /**
     * Unlike signUrl, this fills client id, flow id, ts, token and sign whatever ENCRYPT_ENABLED
     * is, and only the marker suffix depends on it. It reads the static context, so an
     * ApiRequester must have been constructed first.
     */
    public static String buildUploadUrl(String url, String name, String version, String path) {
        String url2 = url
                .replace("${NAME}", name)
                .replace("${VERSION}", "v" + version)
                .replace("${SECURITY}", "true")
                .replace("${client_id}", getClientId());
        String flowId = generateFlowId();
        String ts = currentTimestamp();
        url2 = url2
                .replace("${flow_id}", flowId)
                .replace("${ts}", ts);

        String _id = generateRequestId();
        String _biztype = "2";
        String _appId = context.getPackageName();
        String _onconUUID = AccountData.getInstance().getOnconUuid();
        String _type = "fileproxy_upload";
        String _action = "request";
        String _version = version;
        url2 = url2
                .replace("${id}", _id)
                .replace("${version}", _version)
                .replace("${type}", _type)
                .replace("${action}", _action)
                .replace("${biztype}", _biztype)
                .replace("${appId}", _appId)
                .replace("${onconUUID}", _onconUUID);

        String fileNameOrId = "";
        String ext = "";
        // The name sent is the hashCode of the path without its extension, plus the extension:
        // "/sdcard/a.jpg" gives hash("/sdcard/a") + ".jpg". A path without a dot gives just the
        // hash. "/dir.v/file" splits at the directory dot, giving ".v/file".
        int p = path.lastIndexOf('.');
        if (p >= 0) {
            ext = path.substring(p);
            path = path.substring(0, p);
        }
        fileNameOrId += path.hashCode() + ext;
        url2 = url2.replace("${fileNameOrId}", fileNameOrId);
        // The signature covers exactly the values substituted above, so any change to those values
        // must be matched in buildUploadSign.
        String sign = buildUploadSign(flowId, ts, fileNameOrId, _id, _appId, _onconUUID, _version);
        url2 = url2.replace("${access_token}", TokenManager.getInstance().getToken());
        url2 = url2.replace("${sign}", sign);
        if (!AppConstants.ENCRYPT_ENABLED) {
            url2 += "YOUR_API_SIGN_KEY";
        }
        return url2;
    }

    /**
     * Signs the fixed upload fields plus the per-request values, using an empty body.
     */
    public static String buildUploadSign(String flowId, String ts, String fileNameOrId, String _id, String appId, String onconUUID, String version) {
        Map<String, Object> p1 = new HashMap<String, Object>();
        p1.put("client_id", getClientId());
        p1.put("flow_id", flowId);
        p1.put("id", _id);
        p1.put("version", version);
        p1.put("type", "fileproxy_upload");
        p1.put("action", "request");
        p1.put("biztype", "2");
        p1.put("appId", appId);
        p1.put("onconUUID", onconUUID);
        p1.put("fileNameOrId", fileNameOrId);
        p1.put("ts", ts);
        p1.put("access_token", TokenManager.getInstance().getToken());
        return RequestSigner2.buildSignedQuery(p1, getClientSecret(), "");
    }

    /**
     * The relative path takes the place of the body in the signature.
     */
    public static String signQuery(String flowId, String ts, String relativePath) {
        Map<String, Object> p1 = new HashMap<String, Object>();
        p1.put("client_id", getClientId());
        p1.put("flow_id", flowId);
        p1.put("ts", ts);
        p1.put("access_token", TokenManager.getInstance().getToken());
        return RequestSigner2.buildSignedQuery(p1, getClientSecret(), relativePath);
    }

    /**
     * The unsigned branch drops the first 11 characters of fileId, so a shorter id throws. The
     * signed branch keeps the full id.
     */
    public static String buildDownloadUrl(String fileId) {
        String url2 = "";
        if (AppConstants.DOWNLOAD_ENCRYPT_ENABLED) {
            url2 = buildSignedUrl(FastdfsHttp.DOWNLOAD_URL, fileId);
        } else {
            url2 = FastdfsHttp.DOWNLOAD_URL + fileId.substring(11);
        }
        return url2;
    }

    /**
     * Same as buildDownloadUrl, but switched by ENCRYPT_ENABLED rather than
     * DOWNLOAD_ENCRYPT_ENABLED.
     */
    public static String buildFileUrl(String baseUrl, String fileId) {
        String url2 = "";
        if (AppConstants.ENCRYPT_ENABLED) {
            url2 = buildSignedUrl(baseUrl, fileId);
        } else {
            url2 = baseUrl + fileId.substring(11);
        }
        return url2;
    }

    /**
     * The URL keeps relativePath as given, but the signature uses it with a leading "/": "group/x"
     * appears after baseUrl unchanged and is signed as "/group/x".
     */
    public static String buildSignedUrl(String baseUrl, String relativePath) {
        String query = "?client_id=${client_id}&flow_id=${flow_id}&ts=${ts}&access_token=${access_token}&sign=${sign}";
        String url2 = baseUrl + relativePath + query;
        String clientId = getClientId();
        url2 = url2.replace("${client_id}", clientId);
        String flowId = generateFlowId();
        String ts = currentTimestamp();
        url2 = url2
                .replace("${flow_id}", flowId)
                .replace("${ts}", ts);
        if (!relativePath.startsWith("/")) {
            relativePath = "/" + relativePath;
        }
        String sign = signQuery(flowId, ts, relativePath);
        url2 = url2
                .replace("${access_token}", TokenManager.getInstance().getToken())
                .replace("${sign}", sign);
        return url2;
    }

    /**
     * Has an empty body; RequestTask.onCancel calls it.
     */
    public void close() {

    }
}
