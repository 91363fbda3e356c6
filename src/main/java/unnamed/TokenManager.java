/*
 * Lazily created singleton that caches one access token. getToken, while the token is marked
 * invalid, posts an encrypted client_credential body to the signed token URL; on status "0" it
 * stores access_token and marks the token valid. On any other reply it returns the previous token
 * (at first an empty string) and stays invalid, so the next call tries again.
 * setTokenInvalid(true) forces a new fetch on the next getToken.
 */
package unnamed;

import com.ralreno.oncon.application.MyApplication;

import org.json.JSONObject;

/**
 * The gateway's access token: fetched with the client credentials when there is none or the gateway said it expired
 * (status 44007).
 */
public class TokenManager {

    private static TokenManager instance;

    private String token = "";

    /**
     * Starts true so the first getToken fetches a token.
     */
    private boolean tokenInvalid = true;

    public static synchronized TokenManager getInstance() {
        if (instance == null) {
            instance = new TokenManager();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (tokenInvalid) {
            String body = ApiRequester.encryptBody("client_credential", "{}");
            // The request runs on the calling thread while the lock is held, so concurrent callers
            // wait for this one fetch instead of starting their own.
            String reply = new ApiRequester(MyApplication.getInstance()).post(
                    ApiRequester.signUrl(ApiUrls.TOKEN_URL, "client_credential", "1.0", body), body);
            JSONObject json = JsonUtil.parse(reply);
            if (json != null && "0".equals(json.optString("status"))) {
                token = json.optString("access_token");
                tokenInvalid = false;
            }
        }
        return token;
    }

    public synchronized void setTokenInvalid(boolean invalid) {
        tokenInvalid = invalid;
    }
}
