/*
 * Wraps the payment service's calls. Each public method names a service call and its parameters.
 * The private request() adds them to the session parameters, posts them to ApiUrls.SERVICE_URL and
 * parses the reply into an ApiResult. Only requestPayInfo reshapes the reply, turning the card
 * list into JsonMap objects for PayDialog.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 支付服务的接口（经网关 ApiUrls.SERVICE_URL，带登录的 sessionid 与手机号）：付款人信息、公钥、订单支付与退款、
 * 提现、转账、银行卡支付和红包支付。结果的 code 是应答的 status，message 是 desc，data 是整个应答
 */
public class PayRequest extends ApiRequester {

    /**
     * Sent as the version of every request, both inside the session parameters and to postJson, so
     * changing it affects every later call made by this instance.
     */
    public String apiVersion = "1.0";

    public PayRequest(Context context) {
        super(context);
    }

    /** 按名称请求，参数为依次的键与值 */
    private ApiResult request(String name, Object... keyValues) {
        JSONObject params = buildSessionParams(apiVersion, name);
        try {
            // Arguments are read as key-value pairs: ("appId", "x") puts appId=x. A null value
            // removes the key in org.json instead of sending null. An odd count or a non-String
            // key stops at the exception, which is logged, and the request goes out with the pairs
            // added so far.
            for (int i = 0; i < keyValues.length; i += 2) {
                params.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return parseResult(postJson(ApiUrls.SERVICE_URL, name, apiVersion, params));
    }

    /** 付款人信息：开户状态 opStatus（"1" 可付款）与绑定的银行卡 cardList */
    public ApiResult queryUserInfo(String appId) {
        return request("pay_query_userinfo", "appId", appId);
    }

    /** 付款可用的银行卡：成功时 data 是每张绑定卡的 JsonMap 列表 */
    public ApiResult requestPayInfo(String opType, String payType) {
        // Uses the same service call as queryUserInfo, but sends opType and payType instead of
        // appId.
        ApiResult result = request("pay_query_userinfo", "opType", opType, "payType", payType);
        if ("0".equals(result.getCode())) {
            // On success, data is the whole reply object, so cardList is read from it. A missing
            // cardList yields an empty list, and on failure data is left as the reply.
            JSONArray cards = ((JSONObject) result.getData()).optJSONArray("cardList");
            ArrayList<JsonMap> list = new ArrayList<JsonMap>();
            for (int i = 0; cards != null && i < cards.length(); i++) {
                list.add(JsonMap.parse(cards.optJSONObject(i).toString()));
            }
            // Replacing data with the list gives PayDialog.setPaymentInfo the form it expects for
            // its bindInfoList.
            result.setData(list);
        }
        return result;
    }

    /** 加密支付密码用的公钥：data.publicKey */
    public ApiResult requestPublicKey() {
        return request("pay_public_key");
    }

    /** 订单支付，密码在订单的 token 里 */
    public ApiResult pay(OrderRequest order) {
        // The password travels as the order's token, not as a separate argument.
        return request("pay_order", "orderMerchantID", order.merchantId, "orderID", order.orderId,
                "orderAmount", order.orderAmount, "orderDesc", order.orderDesc, "appId", order.appId,
                "appParam", order.appParam, "extra1", order.extra1, "extra2", order.extra2, "extra3", order.extra3,
                "extra4", order.extra4, "password", order.getToken());
    }

    /** 订单退款（原订单 oldOrderID），密码在退款单的 token 里 */
    public ApiResult send(RefundOrderRequest order) {
        return request("pay_refund", "orderMerchantID", order.merchantId, "orderID", order.orderId,
                "oldOrderID", order.oldOrderId, "orderAmount", order.orderAmount, "channelType", order.channelType,
                "remark", order.remark, "appId", order.appId, "appParam", order.appParam, "password", order.getToken());
    }

    /** 提现到银行卡 */
    public ApiResult requestWithdraw(String userId, String opType, String password, String amount,
                                     String withdrawType, String bankCode, String cardNo) {
        return request("pay_withdraw", "userId", userId, "opType", opType, "password", password, "amount", amount,
                "withdrawType", withdrawType, "bankCode", bankCode, "cardNo", cardNo);
    }

    /** 转账（余额或银行卡付款） */
    public ApiResult requestPayment(String userId, String payType, String password, String bankNo, String bankAccount,
                                    String bankCardToken, String transferAccount, String transferAmount, String orderId,
                                    String reserved, String notifyUrl, String remark) {
        return request("pay_transfer", "userId", userId, "payType", payType, "password", password, "bankNo", bankNo,
                "bankAccount", bankAccount, "bankCardToken", bankCardToken, "transferAccount", transferAccount,
                "transferAmount", transferAmount, "orderId", orderId, "reserved", reserved, "notifyUrl", notifyUrl,
                "remark", remark);
    }

    /** 银行卡支付订单 */
    public ApiResult requestCardPayment(String payType, String password, String bankNo, String bankAccount,
                                        String bankCardToken, String orderId) {
        return request("pay_card", "payType", payType, "password", password, "bankNo", bankNo,
                "bankAccount", bankAccount, "bankCardToken", bankCardToken, "orderId", orderId);
    }

    /** 红包（或个人转账）付款 */
    public ApiResult payPacket(LuckyPacket packet, String password, String bankCardToken) {
        // The phone list is sent as a JSON array built by the packet itself; the blessing, count
        // and payment channel come straight from the packet's fields.
        return request("pay_packet", "packetId", packet.id, "orderId", packet.orderId, "packetType", packet.packetType,
                "kind", packet.kind, "amount", packet.amount, "count", packet.count, "blessing", packet.blessing,
                "payChannel", packet.payChannel, "phoneList", packet.getPhoneJsonArray(), "password", password,
                "bankCardToken", bankCardToken);
    }
}
