package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The friend ("top contact") service of the backend stand-in: each account's friends (a mobile and a remark under a
 * primarykey), kept by the account's mobile; users found by a keyword in the account service.
 */
public class FriendService {

    private final AccountService accounts;
    private final Map<String, Map<String, JSONObject>> friends = new LinkedHashMap<String, Map<String, JSONObject>>();
    private long nextId = 1;

    FriendService(BackendServer server, AccountService accounts) {
        this.accounts = accounts;
        server.register("friend_list", this::list);
        server.register("friend_query", this::query);
        server.register("friend_add", this::add);
        server.register("friend_del", this::delete);
        server.register("friend_remark", this::remark);
    }

    /** mobile's friends, in the order they were added */
    public synchronized List<JSONObject> friends(String mobile) {
        return new ArrayList<JSONObject>(of(mobile).values());
    }

    /** a friend that exists from the start; its primarykey */
    public synchronized String addFriend(String mobile, String friendMobile, String remark) throws Exception {
        String id = String.valueOf(nextId++);
        of(mobile).put(id, new JSONObject().put("primarykey", id).put("mobile", friendMobile).put("remark", remark));
        return id;
    }

    private Map<String, JSONObject> of(String mobile) {
        Map<String, JSONObject> map = friends.get(mobile);
        if (map == null) {
            map = new LinkedHashMap<String, JSONObject>();
            friends.put(mobile, map);
        }
        return map;
    }

    private synchronized JSONObject list(JSONObject req) throws Exception {
        return BackendServer.status("0", "").put("friends", new JSONArray(friends(req.optString("mobile"))));
    }

    private JSONObject query(JSONObject req) throws Exception {
        JSONArray users = new JSONArray();
        for (Map.Entry<String, String> u : accounts.find(req.optString("content")).entrySet()) {
            users.put(new JSONObject().put("mobile", u.getKey()).put("remark", u.getValue()));
        }
        return BackendServer.status("0", "").put("users", users);
    }

    private synchronized JSONObject add(JSONObject req) throws Exception {
        String mobile = req.optString("mobile");
        String friendMobile = req.optString("friendMobile");
        if (friendMobile.isEmpty() || friendMobile.equals(mobile)) {
            return BackendServer.status("1", "手机号无效");
        }
        for (JSONObject f : of(mobile).values()) {
            if (f.optString("mobile").equals(friendMobile)) {
                return BackendServer.status("1", "已是常用联系人");
            }
        }
        return BackendServer.status("0", "").put("primarykey", addFriend(mobile, friendMobile, req.optString("remark")));
    }

    private synchronized JSONObject delete(JSONObject req) throws Exception {
        return of(req.optString("mobile")).remove(req.optString("primarykey")) == null
                ? BackendServer.status("1", "联系人不存在") : BackendServer.status("0", "");
    }

    private synchronized JSONObject remark(JSONObject req) throws Exception {
        JSONObject f = of(req.optString("mobile")).get(req.optString("primarykey"));
        if (f == null) {
            return BackendServer.status("1", "联系人不存在");
        }
        f.put("remark", req.optString("remark"));
        return BackendServer.status("0", "");
    }
}
