package backend;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The push-token service of the backend stand-in: the token the phone maker's push service gave each account's
 * device (report_push_token: vendor, app id, token), kept by the reporting mobile; a new report replaces the old.
 */
public class PushTokenService {

    private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();

    PushTokenService(BackendServer server) {
        server.register("report_push_token", this::report);
    }

    /** the last token reported under mobile (vendor, appid, token), or null */
    public synchronized JSONObject token(String mobile) {
        return tokens.get(mobile);
    }

    private synchronized JSONObject report(JSONObject req) throws Exception {
        String mobile = req.optString("mobile");
        String token = req.optString("token");
        if (mobile.isEmpty() || token.isEmpty()) {
            return BackendServer.status("1", "手机号或token为空");
        }
        tokens.put(mobile, new JSONObject().put("vendor", req.optString("vendor"))
                .put("appid", req.optString("appid")).put("token", token));
        return BackendServer.status("0", "");
    }
}
