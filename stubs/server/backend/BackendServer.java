/*
 * Creates one server per process on the first get(), binding the port before the services are
 * built so that they can use url() while seeding. Tokens are random strings kept in memory only,
 * and they end when the process stops or when expireTokens() is called. A failed check or a
 * failing service call is answered as a status JSON with HTTP 200, not with an HTTP error code.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend (a replacement, not the real service): one HTTP server on 127.0.0.1 with its state
 * in memory. The gateway (/gateway/NAME/vVERSION) checks the client, the access token and the request's signature,
 * decrypts the body ("encryption1.0:" AES with the client secret's first 16 characters, "encryption2.0:" RSA with the
 * gateway's private key), hands the JSON to the service registered under NAME and answers in the form the request
 * came in. /token hands out access tokens for the client credentials. Services register themselves (register).
 */
public class BackendServer {

    public static final String CLIENT_ID = "oncon_android";
    public static final String CLIENT_SECRET = "Rk2wR84qB9rbLM06E2QtsyH5";
    /** the private half of the app's ApiConfig.cipherKey */
    static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgZBYiQPGSBg2q6RMPPHnn2ltMfGvF5keIxF3rI5HAasG4jUF7WtsKVhAsGFR/m3HN0HwZdNquJPJH+Oh5fRxEdf+qLU+vpDsd2cJlhh8wGcaea2Zvue4GbMWMAvwtqrItM8jliDPwpsspykb8ELSjl/tFN5jw9n/8MWnpvtUw0sDjCHn0dsFnTNEMJTpHMFjbR6kOG+PCHm2+p+1spGl8zC7NFAZP6xIkSXN3rxqHEtqNAXy8SGX1CsHMP4nID7Fc6JOnw890finy6NR0YpJypOlvHguny1UpQJ6ejANJ4IyLt5AbZPmSwvRLymb8WFjVaEW0bLCl11ntPf1SErMogD3Zrt8qiBPd8a24sffCTXZOZD/7acm59uZZU5+iwx7BiFw6j6AcN0cbqo50dDnDdiYWI37aqV1fC/B4myJ//+lEsgw910U52UKaGvTutZstkXOBZwQMaS1QQPDOQWYH+mlcwekCbFH3y3ns/TVTXp5vtPkKaaUxrlHJMI9pMVjk99hX2K1QDP1ZsKXlKemi2cCnoPYkBKXlQ8b9lLuJ8glLN7HzDNWE5ypCWX17feqWPVohpKMtWtTEnYhKMnuZp96xJTNaqJONgqAS+OBf/4n+I16aWvZgVvO9rQnIw7t0znuVYz+Iv+oHquJW9fpJ4ujU6Po+X1vKhK5Zxr+Ow6ED67+MwEP2TC84RjCHgiMbO/I4MbfBteWtYJ//ONDbVAuQzFxC6vUfbykkX81VjlMvgNZdbyhI8ZUn8QbnxzBPuj636esoszj76Wvr23OjtzS5C6usFGTUCk";

    /** the service behind one gateway name */
    public interface Api {
        JSONObject call(JSONObject request) throws Exception;
    }

    private static BackendServer instance;

    private final HttpServer http;
    private final Map<String, Api> apis = new HashMap<String, Api>();
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    public final AccountService accounts = new AccountService(this);
    public final OrderService orders = new OrderService(this);
    public final CallRecordService calls = new CallRecordService(this);
    public final PushTokenService pushTokens = new PushTokenService(this);
    public final PayService pay = new PayService(this);
    public final FriendService friends = new FriendService(this, accounts);
    public final BusiCardService cards = new BusiCardService(this);
    public final FileService files;
    public final CircleService circle;
    public final MallService mall;
    public final AppCenterService apps;
    public final ProfileService profile;
    public final WeixinService weixin;
    public final ConfService confs;
    public final SearchService search;

    /** the one server of this process, started on a free port at the first call */
    public static synchronized BackendServer get() throws IOException {
        if (instance == null) {
            instance = new BackendServer();
        }
        return instance;
    }

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/gateway/", this::gateway);
        http.createContext("/token", this::token);
        files = new FileService(this);
        circle = new CircleService(this, accounts);
        weixin = new WeixinService(this);
        confs = new ConfService(this);
        search = new SearchService(this, circle, accounts);
        try {
            mall = new MallService(this);
            apps = new AppCenterService(this);
            profile = new ProfileService(this, accounts);
        } catch (Exception e) {
            throw new IOException(e);
        }
        http.start();
    }

    /** the address the app's ApiUrls.setServer takes */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void register(String name, Api api) {
        apis.put(name, api);
    }

    /** serves the addresses under path outside the gateway, for a service with its own HTTP form */
    public void handle(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    boolean validToken(String token) {
        return tokens.contains(token);
    }

    /** ends every access token, as the gateway does when they expire */
    public void expireTokens() {
        tokens.clear();
    }

    private void gateway(HttpExchange ex) throws IOException {
        String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> q = query(ex);
        String name = ex.getRequestURI().getPath().split("/")[2];
        JSONObject reply;
        try {
            Map<String, String> signed = new HashMap<String, String>();
            for (String k : new String[]{"access_token", "client_id", "flow_id", "ts"}) {
                signed.put(k, q.get(k));
            }
            Api api;
            synchronized (this) {
                api = apis.get(name);
            }
            if (!CLIENT_ID.equals(q.get("client_id")) || !sign(signed, body).equals(q.get("sign"))) {
                reply = status("1", "签名错误");
            } else if (!tokens.contains(q.get("access_token"))) {
                reply = status("44007", "token失效");
            } else if (api == null) {
                reply = status("1", "no such service: " + name);
            } else {
                reply = api.call(new JSONObject(decrypt(body)));
            }
        } catch (Exception e) {
            reply = status("1", String.valueOf(e));
        }
        answer(ex, encryptLike(body, reply.toString()));
    }

    private void token(HttpExchange ex) throws IOException {
        String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> q = query(ex);
        JSONObject reply;
        try {
            Map<String, String> signed = new HashMap<String, String>();
            for (String k : new String[]{"client_id", "client_secret", "grant_type", "signature_code", "ts"}) {
                signed.put(k, q.get(k));
            }
            String secret = new String(rsaPrivate(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(q.get("client_secret")), 128),
                    StandardCharsets.UTF_8);
            if (!CLIENT_ID.equals(q.get("client_id")) || !CLIENT_SECRET.equals(secret)
                    || !"client_credential".equals(q.get("grant_type")) || !sign(signed, body).equals(q.get("sign"))) {
                reply = status("1", "invalid client");
            } else {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.add(token);
                reply = status("0", "").put("access_token", token);
            }
        } catch (Exception e) {
            reply = status("1", String.valueOf(e));
        }
        answer(ex, encryptLike(body, reply.toString()));
    }

    public static JSONObject status(String status, String desc) {
        try {
            return new JSONObject().put("status", status).put("desc", desc);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5 hex of the sorted key=value pairs, the body and the client secret */
    static String sign(Map<String, String> params, String body) throws Exception {
        return sign(params, body, CLIENT_SECRET);
    }

    /** MD5 hex of the sorted key=value pairs, the body and secret */
    static String sign(Map<String, String> params, String body, String secret) throws Exception {
        List<String> kv = new ArrayList<String>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            kv.add(e.getKey() + "=" + (e.getValue() == null ? "" : e.getValue()));
        }
        Collections.sort(kv);
        StringBuilder text = new StringBuilder();
        for (String s : kv) {
            text.append(s);
        }
        text.append(body).append(secret);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static String decrypt(String body) throws Exception {
        if (body.startsWith("encryption1.0:")) {
            return new String(aes(Cipher.DECRYPT_MODE, CLIENT_SECRET.substring(0, 16),
                    Base64.getDecoder().decode(body.substring(14))), StandardCharsets.UTF_8);
        }
        if (body.startsWith("encryption2.0:")) {
            return new String(rsaPrivate(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(body.substring(14)), 128),
                    StandardCharsets.UTF_8);
        }
        return body;
    }

    /** the reply in the form of the request: AES for "encryption1.0", RSA (private key) for "encryption2.0" */
    static String encryptLike(String request, String reply) {
        try {
            byte[] plain = reply.getBytes(StandardCharsets.UTF_8);
            if (request.startsWith("encryption1.0:")) {
                return "encryption1.0:" + Base64.getEncoder().encodeToString(
                        aes(Cipher.ENCRYPT_MODE, CLIENT_SECRET.substring(0, 16), plain));
            }
            if (request.startsWith("encryption2.0:")) {
                return "encryption2.0:" + Base64.getEncoder().encodeToString(rsaPrivate(Cipher.ENCRYPT_MODE, plain, 117));
            }
            return reply;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] aes(int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(data);
    }

    /** RSA/PKCS#1 with the private key, block by block (128 bytes to decrypt, 117 to encrypt) */
    static byte[] rsaPrivate(int mode, byte[] data, int block) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; off += block) {
            out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
        }
        return out.toByteArray();
    }

    static Map<String, String> query(HttpExchange ex) throws IOException {
        return form(ex.getRequestURI().getRawQuery());
    }

    /** the pairs of a URL-encoded form (a query or a form post's body) */
    static Map<String, String> form(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void answer(HttpExchange ex, String text) throws IOException {
        answer(ex, "text/plain", text);
    }

    /** text of the type (text/plain, text/html) in UTF-8 */
    static void answer(HttpExchange ex, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
