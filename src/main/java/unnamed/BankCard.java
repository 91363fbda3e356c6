/*
 * Holds one bank card record as public string fields and fills them from a JSON object. parseJson
 * copies each key into the field of the same name. A missing key becomes the empty string rather
 * than keeping an old value or null. UserInfo creates one instance per element of its cardList
 * array and keeps them in array order.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCard {
    public String bankNo;
    public String moneyType;
    public String mainFlag;
    public String clientId;
    public String branchNo;
    public String bankAccount;
    public String bankCardToken;
    public String bkaccountStatus;
    public String holderName;
    public String idKind;
    public String idNo;
    public String openDate;
    public String bankType;
    public String tiedCardType;
    public String useType;
    public String mobileTel;
    public String offlinePay;
    public String cardType;
    public String salaryFlag;


    /**
     * Each field is guarded by has(), so an absent key never raises an error. A present key goes
     * through getString, and any JSONException it raises reaches the caller, with the fields
     * assigned before it already overwritten. For example, JSON holding only bankNo "01" gives
     * bankNo "01" and all eighteen other fields "".
     */
    public void parseJson(JSONObject json) throws JSONException {
        bankNo = json.has("bankNo")?json.getString("bankNo"):"";
        moneyType = json.has("moneyType")?json.getString("moneyType"):"";
        mainFlag = json.has("mainFlag")?json.getString("mainFlag"):"";
        clientId = json.has("clientId")?json.getString("clientId"):"";
        branchNo = json.has("branchNo")?json.getString("branchNo"):"";
        bankAccount = json.has("bankAccount")?json.getString("bankAccount"):"";
        bankCardToken = json.has("bankCardToken")?json.getString("bankCardToken"):"";
        bkaccountStatus = json.has("bkaccountStatus")?json.getString("bkaccountStatus"):"";
        holderName = json.has("holderName")?json.getString("holderName"):"";
        idKind = json.has("idKind")?json.getString("idKind"):"";
        idNo = json.has("idNo")?json.getString("idNo"):"";
        openDate = json.has("openDate")?json.getString("openDate"):"";
        bankType = json.has("bankType")?json.getString("bankType"):"";
        tiedCardType = json.has("tiedCardType")?json.getString("tiedCardType"):"";
        useType = json.has("useType")?json.getString("useType"):"";
        mobileTel = json.has("mobileTel")?json.getString("mobileTel"):"";
        offlinePay = json.has("offlinePay")?json.getString("offlinePay"):"";
        cardType = json.has("cardType")?json.getString("cardType"):"";
        salaryFlag = json.has("salaryFlag")?json.getString("salaryFlag"):"";
    }
}
