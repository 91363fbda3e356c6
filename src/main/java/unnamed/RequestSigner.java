package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs the friend-circle server's requests: the parameters (without "sign") sorted as key=value, then the secret,
 * digested as RequestSigner2 does.
 */
public class RequestSigner {

    public static String sign(Map<String, String> params, String secret) {
        return RequestSigner2.buildSignedQuery(new HashMap<String, Object>(params), secret, "");
    }
}
