/*
 * Keeps each mobile's cards in insertion order, keyed by a primarykey from one counter shared by
 * all accounts, and answers the busicard requests registered with BackendServer. Add and update
 * copy only the FIELDS entries of the request's card, with missing ones as empty strings;
 * recognition always answers status 1.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The business-card service of the backend stand-in: each account's cards under a primarykey, kept by the account's
 * mobile; a card travels as "card". The card-reading (OCR) endpoint is a plain stand-in: it reads no card from any picture and says so.
 */
public class BusiCardService {

    static final String[] FIELDS = {"onconUUID", "name", "mobile", "enterName", "email", "positionName", "deptName",
            "style"};

    private final Map<String, Map<String, JSONObject>> cards = new LinkedHashMap<String, Map<String, JSONObject>>();
    private long nextId = 1;

    BusiCardService(BackendServer server) {
        server.register("busicard_list", this::list);
        server.register("busicard_add", this::add);
        server.register("busicard_update", this::update);
        server.register("busicard_delete", this::delete);
        server.register("busicard_recognize", req -> BackendServer.status("1", "未识别到名片"));
    }

    /** mobile's cards, in the order they were added */
    public synchronized List<JSONObject> cards(String mobile) {
        return new ArrayList<JSONObject>(of(mobile).values());
    }

    private Map<String, JSONObject> of(String mobile) {
        Map<String, JSONObject> map = cards.get(mobile);
        if (map == null) {
            map = new LinkedHashMap<String, JSONObject>();
            cards.put(mobile, map);
        }
        return map;
    }

    /** the request's card fields into card */
    private static JSONObject copy(JSONObject req, JSONObject card) throws Exception {
        JSONObject sent = req.optJSONObject("card") == null ? new JSONObject() : req.optJSONObject("card");
        for (String f : FIELDS) {
            card.put(f, sent.optString(f));
        }
        return card;
    }

    private synchronized JSONObject list(JSONObject req) throws Exception {
        return BackendServer.status("0", "").put("cards", new JSONArray(cards(req.optString("mobile"))));
    }

    private synchronized JSONObject add(JSONObject req) throws Exception {
        JSONObject card = copy(req, new JSONObject());
        if (card.optString("name").isEmpty() || card.optString("mobile").isEmpty()) {
            return BackendServer.status("1", "姓名和手机号不能为空");
        }
        String id = String.valueOf(nextId++);
        of(req.optString("mobile")).put(id, card.put("primarykey", id));
        return BackendServer.status("0", "").put("primarykey", id);
    }

    private synchronized JSONObject update(JSONObject req) throws Exception {
        JSONObject sent = req.optJSONObject("card");
        JSONObject card = sent == null ? null : of(req.optString("mobile")).get(sent.optString("primarykey"));
        if (card == null) {
            return BackendServer.status("1", "名片不存在");
        }
        copy(req, card);
        return BackendServer.status("0", "");
    }

    private synchronized JSONObject delete(JSONObject req) throws Exception {
        return of(req.optString("mobile")).remove(req.optString("primarykey")) == null
                ? BackendServer.status("1", "名片不存在") : BackendServer.status("0", "");
    }
}
