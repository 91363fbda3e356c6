package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * The pay service of the backend stand-in, a billing stand-in: it keeps the pay accounts by mobile (opened, payment
 * password, bound cards), hands out its public key and checks the payment password (plain, or RSA with that key and
 * Base64 as the app sends it when AppConstants.encryptPassword is set), but answers every movement of money (order
 * payment, refund, withdrawal, transfer, card payment, red packet) unpaid: the payment is refused. Only code among
 * the tests sets it to paid (the package-private switch paid); then paid orders are kept and can be refunded up to
 * their amount.
 */
public class PayService {

    /** the wrong payment password's code, which the app answers by asking again */
    static final String WRONG_PASSWORD = "100802";

    static class Account {
        String password;
        JSONArray cards = new JSONArray();
    }

    static class Order {
        String payer;
        BigDecimal amount;
        BigDecimal refunded = BigDecimal.ZERO;
    }

    /** set only by tests: money moves */
    boolean paid;

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Order> orders = new HashMap<String, Order>();
    private final Map<String, String> refunds = new HashMap<String, String>();

    PayService(BackendServer server) {
        server.register("pay_query_userinfo", this::userInfo);
        server.register("pay_public_key", this::publicKey);
        server.register("pay_order", this::payOrder);
        server.register("pay_refund", this::refund);
        server.register("pay_withdraw", this::withdraw);
        server.register("pay_transfer", this::move);
        server.register("pay_card", this::move);
        server.register("pay_packet", this::move);
        addAccount("13800000000", "112233", "6222020000000001");
    }

    /** opens a pay account for mobile with its payment password and one bound card */
    public synchronized void addAccount(String mobile, String password, String cardNo) {
        Account a = new Account();
        a.password = password;
        try {
            a.cards.put(new JSONObject().put("bankNo", "B001").put("cardNo", cardNo).put("moneyType", "CNY")
                    .put("mainFlag", "1").put("bankCardToken", "T" + cardNo.hashCode()).put("salaryFlag", "0"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        accounts.put(mobile, a);
    }

    private synchronized JSONObject userInfo(JSONObject req) throws Exception {
        Account a = accounts.get(req.optString("mobile"));
        return BackendServer.status("0", "").put("userStatus", a == null ? "0" : "1")
                .put("custStatus", a == null ? "0" : "1").put("opStatus", a == null ? "0" : "1")
                .put("clientId", req.optString("mobile")).put("orgClientId", "")
                .put("cardList", a == null ? new JSONArray() : a.cards);
    }

    private JSONObject publicKey(JSONObject req) throws Exception {
        return BackendServer.status("0", "").put("data", new JSONObject().put("publicKey", publicKey()));
    }

    /** the public half of the gateway's key, Base64 X.509 */
    static String publicKey() throws Exception {
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) rsa.generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(BackendServer.PRIVATE_KEY)));
        return Base64.getEncoder().encodeToString(rsa.generatePublic(
                new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())).getEncoded());
    }

    /** null when the payer has an account and the password is right, else the refusal */
    private JSONObject check(JSONObject req) {
        Account a = accounts.get(req.optString("mobile"));
        if (a == null) {
            return BackendServer.status("1", "未开通支付账户");
        }
        String given = req.optString("password");
        if (!a.password.equals(given)) {
            try {
                given = new String(BackendServer.rsaPrivate(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(given), 128),
                        StandardCharsets.UTF_8);
            } catch (Exception e) {
                given = null;
            }
            if (!a.password.equals(given)) {
                return BackendServer.status(WRONG_PASSWORD, "支付密码错误");
            }
        }
        return null;
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text);
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    private static JSONObject unpaid() {
        return BackendServer.status("1", "交易未完成，未扣款");
    }

    private synchronized JSONObject payOrder(JSONObject req) throws Exception {
        JSONObject refused = check(req);
        String id = req.optString("orderID");
        BigDecimal amount = amount(req.optString("orderAmount"));
        if (refused != null) {
            return refused;
        }
        if (id.isEmpty() || orders.containsKey(id) || amount.signum() <= 0) {
            return BackendServer.status("1", "订单号或金额错误");
        }
        if (!paid) {
            return unpaid();
        }
        Order o = new Order();
        o.payer = req.optString("mobile");
        o.amount = amount;
        orders.put(id, o);
        return BackendServer.status("0", "").put("orderID", id).put("orderAmount", amount.toPlainString());
    }

    private synchronized JSONObject refund(JSONObject req) throws Exception {
        JSONObject refused = check(req);
        String id = req.optString("orderID");
        Order old = orders.get(req.optString("oldOrderID"));
        BigDecimal amount = amount(req.optString("orderAmount"));
        if (refused != null) {
            return refused;
        }
        if (old == null || !old.payer.equals(req.optString("mobile")) || id.isEmpty() || refunds.containsKey(id)
                || amount.signum() <= 0 || old.refunded.add(amount).compareTo(old.amount) > 0) {
            return BackendServer.status("1", "原订单、退款单号或金额错误");
        }
        if (!paid) {
            return unpaid();
        }
        old.refunded = old.refunded.add(amount);
        refunds.put(id, req.optString("oldOrderID"));
        return BackendServer.status("0", "").put("orderID", id).put("refundAmount", amount.toPlainString());
    }

    private synchronized JSONObject withdraw(JSONObject req) throws Exception {
        JSONObject refused = check(req);
        if (refused != null) {
            return refused;
        }
        JSONArray cards = accounts.get(req.optString("mobile")).cards;
        boolean bound = false;
        for (int i = 0; i < cards.length(); i++) {
            bound |= cards.getJSONObject(i).optString("cardNo").equals(req.optString("cardNo"));
        }
        if (!bound || amount(req.optString("amount")).signum() <= 0) {
            return BackendServer.status("1", "银行卡未绑定或金额错误");
        }
        return paid ? BackendServer.status("0", "").put("amount", req.optString("amount")) : unpaid();
    }

    /** a transfer, card payment or red packet: the password checked, then refused unless paid */
    private synchronized JSONObject move(JSONObject req) throws Exception {
        JSONObject refused = check(req);
        return refused != null ? refused : paid ? BackendServer.status("0", "") : unpaid();
    }
}
