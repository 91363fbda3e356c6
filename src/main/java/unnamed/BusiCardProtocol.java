/*
 * Wraps each card service call the same way: call merges the request fields into the session
 * parameters, posts them to SERVICE_URL and copies status, message and reply data into a
 * NetResult. The list and photo-read methods then turn the reply's JSON into BusiCards, while add
 * hands back the raw reply object. json and card convert between a BusiCard and the nine fields
 * named in FIELDS.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.BusiCard;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The business-card service of the gateway for the logged-in account: the card list, adding (answers the new
 * "primarykey"), updating and deleting a card, and reading a card photo (a Base64 JPEG) into a card. A card travels
 * as "card". Each answers a
 * NetResult, code "0" on success; the list comes as BusiCards, a read card as a BusiCard.
 */
public class BusiCardProtocol extends ApiRequester {

    private static final String VERSION = "1.0";

    /**
     * The order must match the values array in json(), since the two are paired by index.
     */
    private static final String[] FIELDS = {"primarykey", "onconUUID", "name", "mobile", "enterName", "email",
            "positionName", "deptName", "style"};

    public BusiCardProtocol(Context context) {
        super(context);
    }

    public NetResult getBusiCards() {
        NetResult result = call("busicard_list", new JSONObject());
        // reply is null when the parsed data is not a JSONObject, so such an answer keeps its data
        // as it came.
        JSONObject reply = reply(result);
        if ("0".equals(result.getCode()) && reply != null) {
            ArrayList<BusiCard> cards = new ArrayList<BusiCard>();
            JSONArray array = reply.optJSONArray("cards");
            // A reply without a "cards" array still yields an empty list, not null.
            for (int i = 0; array != null && i < array.length(); i++) {
                cards.add(card(array.optJSONObject(i)));
            }
            result.setData(cards);
        }
        return result;
    }

    public NetResult addBusiCard(BusiCard card) {
        NetResult result = call("busicard_add", json(card));
        // The whole reply object becomes the data, or null when the reply is not a JSON object.
        result.setData(reply(result));
        return result;
    }

    public NetResult updateBusiCard(BusiCard card) {
        return call("busicard_update", json(card));
    }

    public NetResult deleteBusiCard(String primarykey) {
        JSONObject json = new JSONObject();
        try {
            json.put("primarykey", primarykey);
        } catch (Exception e) {
            Log.error(e);
        }
        return call("busicard_delete", json);
    }

    public NetResult recognizeBusiCard(String imageBase64) {
        JSONObject json = new JSONObject();
        try {
            json.put("image", imageBase64);
        } catch (Exception e) {
            Log.error(e);
        }
        NetResult result = call("busicard_recognize", json);
        JSONObject reply = reply(result);
        // Only a reply carrying a "card" object is converted; otherwise the data stays the raw
        // reply.
        if ("0".equals(result.getCode()) && reply != null && reply.optJSONObject("card") != null) {
            result.setData(card(reply.optJSONObject("card")));
        }
        return result;
    }

    /**
     * Fields given here are put after buildSessionParams, so any of the same name replace the
     * session value.
     */
    private NetResult call(String name, JSONObject params) {
        JSONObject json = buildSessionParams(VERSION, name);
        try {
            // keys() yields only top-level names, so a nested value such as "card" is copied
            // whole.
            for (java.util.Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                json.put(key, params.get(key));
            }
        } catch (Exception e) {
            Log.error(e);
        }
        ApiResult parsed = parseResult(postJson(ApiUrls.SERVICE_URL, name, VERSION, json));
        NetResult result = new NetResult();
        result.setStatus(parsed.getStatus());
        result.setDesc(parsed.getMessage());
        result.setData(parsed.getData());
        return result;
    }

    private static JSONObject reply(NetResult result) {
        Object data = result.getData();
        return data instanceof JSONObject ? (JSONObject) data : null;
    }

    /** the card's fields as the "card" of a request */
    private static JSONObject json(BusiCard card) {
        JSONObject json = new JSONObject();
        String[] values = {card.primarykey, card.onconUUID, card.name, card.mobile, card.enterName, card.email,
                card.positionName, card.deptName, card.style};
        try {
            for (int i = 0; i < FIELDS.length; i++) {
                // Each value is passed through StringUtil.normalize before it is put under its
                // field name.
                json.put(FIELDS[i], StringUtil.normalize(values[i]));
            }
            return new JSONObject().put("card", json);
        } catch (Exception e) {
            Log.error(e);
            // On a JSON error an empty object comes back, so only the session fields are posted.
            return new JSONObject();
        }
    }

    private static BusiCard card(JSONObject json) {
        BusiCard card = new BusiCard();
        // A missing field becomes an empty string rather than null, since optString defaults to
        // "".
        card.primarykey = json.optString("primarykey");
        card.onconUUID = json.optString("onconUUID");
        card.name = json.optString("name");
        card.mobile = json.optString("mobile");
        card.enterName = json.optString("enterName");
        card.email = json.optString("email");
        card.positionName = json.optString("positionName");
        card.deptName = json.optString("deptName");
        card.style = json.optString("style");
        // pinyin is not read from the reply; it is computed here from the name.
        card.pinyin = PinyinUtil.getPinyin(card.name);
        return card;
    }
}
