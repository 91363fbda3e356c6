package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * channelType defaults to "07" and remark to "". Neither is read from JSON.
 */
public class RefundOrderRequest{
    public String merchantId;
    public String orderAmount;
    public String orderId;
    public String oldOrderId;
    public String channelType = "07";
    public String remark = "";
    public String appId;
    public String appParam;
    private String token;

    /**
     * All six keys are required, and a missing one throws JSONException partway through.
     * oldOrderID fills oldOrderId.
     */
    public void parseJson(JSONObject json) throws JSONException {
        merchantId = json.getString("orderMerchantID");
        orderAmount = json.getString("orderAmount");
        orderId = json.getString("orderID");
        oldOrderId = json.getString("oldOrderID");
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
