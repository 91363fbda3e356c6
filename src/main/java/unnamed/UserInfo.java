/*
 * A user's status fields plus the list of their bank cards, parsed from JSON. Top-level strings
 * default to "" when absent. Each element of the cardList array becomes a BankCard parsed in
 * order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    public String userStatus;
    public String custStatus;
    public String opStatus;
    public String clientId;
    public String orgClientId;
    public List<BankCard> cardList = new ArrayList<BankCard>();


    public void parseJson(JSONObject json) throws JSONException {
        userStatus = json.has("userStatus")?json.getString("userStatus"):"";
        custStatus = json.has("custStatus")?json.getString("custStatus"):"";
        opStatus = json.has("opStatus")?json.getString("opStatus"):"";
        clientId = json.has("clientId")?json.getString("clientId"):"";
        orgClientId = json.has("orgClientId")?json.getString("orgClientId"):"";

        // Cleared first so that parsing again replaces the cards instead of appending. A missing
        // cardList leaves the list empty, and a JSONException from one card leaves the cards
        // parsed before it in place.
        cardList.clear();
        JSONArray cardListJson = json.has("cardList")?json.getJSONArray("cardList"):null;
        if(cardListJson != null && cardListJson.length() > 0){
            for (int i = 0; i < cardListJson.length(); i++) {
                BankCard bankCard = new BankCard();
                bankCard.parseJson(cardListJson.getJSONObject(i));
                cardList.add(bankCard);
            }
        }
    }
}
