package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for WeChat's open API server (a replacement, not the real service), on the backend stand-in's server:
 * the sign-in's code for an access token (/sns/oauth2/access_token?appid&secret&code&grant_type=authorization_code).
 * A code is handed out by authorize (what the WeChat app does when its user agrees to a sign-in) for one app and one
 * user, and is good once; any other is refused as WeChat refuses it (errcode 40029).
 */
public class WeixinService {

    private final Map<String, String[]> codes = new HashMap<String, String[]>();

    WeixinService(BackendServer server) {
        server.handle("/sns/oauth2/access_token", this::accessToken);
    }

    /** a code for appId's sign-in of the user openid */
    public synchronized String authorize(String appId, String openid) {
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, new String[]{appId, openid});
        return code;
    }

    private void accessToken(HttpExchange ex) throws IOException {
        Map<String, String> q = BackendServer.query(ex);
        JSONObject reply;
        try {
            String[] grant;
            synchronized (this) {
                grant = codes.remove(String.valueOf(q.get("code")));
            }
            if (!"authorization_code".equals(q.get("grant_type")) || grant == null || !grant[0].equals(q.get("appid"))) {
                reply = new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
            } else {
                reply = new JSONObject().put("access_token", UUID.randomUUID().toString()).put("expires_in", 7200)
                        .put("refresh_token", UUID.randomUUID().toString()).put("openid", grant[1])
                        .put("scope", "snsapi_userinfo");
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        BackendServer.answer(ex, reply.toString());
    }
}
