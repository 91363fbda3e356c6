/*
 * Keeps accounts in memory by mobile and answers the account requests that the constructor
 * registers by name with BackendServer, each handled under this object's lock. A verify code is a
 * random number from 100000 to 999999 kept per mobile, and a new request replaces the pending one.
 * Registration needs the matching code, consumes it and creates an account without a password;
 * setUserInfo then sets the password and mirrors it to XmppServer, as addUser and updatePassword
 * also do. Login compares the stored password with the sent one after decoding it by encryptType,
 * and issues a random session id that updatePassword requires for the same mobile.
 */
package backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * The account service of the backend stand-in: verify codes it issues by mobile (what an SMS would carry, read with
 * lastCode), registration, user info (set and read), login with sessions, password changes, the uuid and the
 * home-page switch. Passwords come plain, "aes" (AES with the login key, as the login screens send them) or
 * "aesbase64" (the v4 protocol's key).
 */
public class AccountService {

    /** the keys the app's AppConstants.passwordKey and aesKey hold */
    static final String LOGIN_KEY = "0nC0nL0g1nK3y!!0";
    static final String AES_BASE64_KEY = "0nY1pGnkfm9okI7p";

    static class User {
        String mobile;
        String password = "";
        String nickname = "";
        String uuid = UUID.randomUUID().toString();
        String homepage = "1";
    }

    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();

    AccountService(BackendServer server) {
        server.register("m1_send_verify_code", this::sendCode);
        server.register("m1_send_verify_voicecode", this::sendCode);
        server.register("m1_check_verify_code", this::checkCode);
        server.register("m1_register_via_mobile", this::register);
        server.register("m1_set_userinfo", this::setUserInfo);
        server.register("m1_get_userinfo", this::userInfo);
        server.register("m1_contact_login", this::login);
        server.register("m1_contact_updatePwd", this::updatePassword);
        server.register("getOnconUUIDByMobile", this::uuid);
        server.register("query_homepage_show", this::homepage);
        addUser("13800000000", "123456", "演示用户");
    }

    /** an account that exists from the start */
    public synchronized void addUser(String mobile, String password, String nickname) {
        User u = new User();
        u.mobile = mobile;
        u.password = password;
        u.nickname = nickname;
        users.put(mobile, u);
        XmppServer.passwordSet(mobile, password);
    }

    /** mobile -> password of the accounts that have one */
    synchronized Map<String, String> passwords() {
        Map<String, String> passwords = new HashMap<String, String>();
        for (User u : users.values()) {
            if (!u.password.isEmpty()) {
                passwords.put(u.mobile, u.password);
            }
        }
        return passwords;
    }

    /** mobile -> nickname of the users whose mobile or nickname holds text */
    public synchronized Map<String, String> find(String text) {
        Map<String, String> found = new java.util.TreeMap<String, String>();
        for (User u : users.values()) {
            if (!text.isEmpty() && (u.mobile.contains(text) || u.nickname.contains(text))) {
                found.put(u.mobile, u.nickname);
            }
        }
        return found;
    }

    /** mobile's nickname, null when there is no such user */
    public synchronized String nickname(String mobile) {
        User u = users.get(mobile);
        return u == null ? null : u.nickname;
    }

    /** false when there is no such user */
    public synchronized boolean setNickname(String mobile, String nickname) {
        User u = users.get(mobile);
        if (u != null) {
            u.nickname = nickname;
        }
        return u != null;
    }

    /** what query_homepage_show answers for mobile's account */
    public synchronized void setHomepageShow(String mobile, String show) {
        users.get(mobile).homepage = show;
    }

    /** the verify code last sent to mobile, null when none is pending */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    private synchronized JSONObject sendCode(JSONObject req) {
        codes.put(req.optString("mobile"), String.valueOf(100000 + random.nextInt(900000)));
        return BackendServer.status("0", "");
    }

    private synchronized JSONObject checkCode(JSONObject req) {
        String code = codes.get(req.optString("mobile"));
        return code != null && code.equals(req.optString("verify_code"))
                ? BackendServer.status("0", "") : BackendServer.status("1", "验证码错误");
    }

    private synchronized JSONObject register(JSONObject req) {
        String mobile = req.optString("mobile");
        String code = codes.get(mobile);
        if (code == null || !code.equals(req.optString("verify_code"))) {
            return BackendServer.status("1", "验证码错误");
        }
        if (users.containsKey(mobile)) {
            return BackendServer.status("1", "该手机号已注册");
        }
        codes.remove(mobile);
        User u = new User();
        u.mobile = mobile;
        users.put(mobile, u);
        return BackendServer.status("0", "");
    }

    private synchronized JSONObject setUserInfo(JSONObject req) {
        User u = users.get(req.optString("mobile"));
        if (u == null) {
            return BackendServer.status("1", "用户不存在");
        }
        if (!req.optString("passwd").equals(req.optString("confirm_pwd"))) {
            return BackendServer.status("1", "两次输入的密码不一致");
        }
        u.nickname = req.optString("nickname");
        u.password = req.optString("passwd");
        XmppServer.passwordSet(u.mobile, u.password);
        return BackendServer.status("0", "");
    }

    private synchronized JSONObject userInfo(JSONObject req) throws Exception {
        User u = users.get(req.optString("mobile"));
        return u == null ? BackendServer.status("1", "用户不存在") : BackendServer.status("0", "")
                .put("mobile", u.mobile).put("nickname", u.nickname).put("onconUUID", u.uuid);
    }

    private synchronized JSONObject login(JSONObject req) throws Exception {
        User u = users.get(req.optString("username"));
        if (u == null || u.password.isEmpty()
                || !u.password.equals(password(req.optString("password"), req.optString("encryptType")))) {
            return BackendServer.status("1", "用户名或密码错误");
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, u.mobile);
        return BackendServer.status("0", "").put("username", u.mobile).put("mobile", u.mobile)
                .put("nickname", u.nickname).put("sessionid", session).put("onconUUID", u.uuid);
    }

    private synchronized JSONObject updatePassword(JSONObject req) throws Exception {
        User u = users.get(req.optString("username"));
        String type = req.optString("encryptType");
        if (u == null || !u.mobile.equals(sessions.get(req.optString("sessionId")))
                || !u.password.equals(password(req.optString("password"), type))) {
            return BackendServer.status("1", "原密码错误");
        }
        u.password = password(req.optString("new_password"), type);
        XmppServer.passwordSet(u.mobile, u.password);
        return BackendServer.status("0", "");
    }

    private synchronized JSONObject uuid(JSONObject req) throws Exception {
        User u = users.get(req.optString("mobile"));
        return u == null ? BackendServer.status("1", "用户不存在")
                : BackendServer.status("0", "").put("onconUUID", u.uuid);
    }

    private synchronized JSONObject homepage(JSONObject req) throws Exception {
        User u = users.get(req.optString("mobile"));
        return u == null ? BackendServer.status("1", "用户不存在")
                : BackendServer.status("0", "").put("homepage_show", u.homepage);
    }

    private static String password(String sent, String encryptType) throws Exception {
        String key = "aes".equals(encryptType) ? LOGIN_KEY : "aesbase64".equals(encryptType) ? AES_BASE64_KEY : null;
        if (key == null) {
            return sent;
        }
        return new String(BackendServer.aes(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(sent)),
                StandardCharsets.UTF_8);
    }
}
