/*
 * Payment order data read from JSON whose keys differ from the field names, such as
 * orderMerchantID into merchantId. The token and extra1 to extra4 are never touched by parsing.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderRequest {
    public String merchantId;
    public String orderId;
    public String orderAmount;
    public String orderDesc;
    public String appId;
    public String appParam;
    public String extra1 = "";
    public String extra2 = "";
    public String extra3 = "";
    public String extra4 = "";
    private String token;


    /**
     * Every key is required: a missing one throws JSONException, and fields read before it keep
     * their new values.
     */
    public void parseJson(JSONObject json) throws JSONException {
        merchantId = json.getString("orderMerchantID");
        orderId = json.getString("orderID");
        orderAmount = json.getString("orderAmount");
        orderDesc = json.getString("orderDesc");
        appId = json.getString("appId");
        appParam = json.getString("appParam");
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
