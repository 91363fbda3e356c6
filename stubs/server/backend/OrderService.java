package backend;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * The order service of the backend stand-in: orders the app submits (merchant, order number, amount, description)
 * under the account's mobile; an order number is taken once, the amount must be above zero.
 */
public class OrderService {

    private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();

    OrderService(BackendServer server) {
        server.register("submit_order", this::submit);
    }

    /** the order stored under orderId, null when there is none */
    public synchronized JSONObject order(String orderId) {
        return orders.get(orderId);
    }

    private synchronized JSONObject submit(JSONObject req) throws Exception {
        String id = req.optString("orderID");
        if (id.isEmpty() || orders.containsKey(id)) {
            return BackendServer.status("1", "订单号无效或重复");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(req.optString("orderAmount"));
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) {
            return BackendServer.status("1", "订单金额错误");
        }
        orders.put(id, req);
        return BackendServer.status("0", "").put("orderID", id);
    }
}
