package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.LinkManFriend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The friend ("top contact") service of the gateway for the logged-in account: the friend list, users found by a
 * keyword, adding by mobile with a remark, removing, and changing a remark. Each answers an ApiResult, status "0"
 * on success; the lists come as LinkManFriends, an add as the reply holding the new "primarykey".
 */
public class FriendApi extends ApiRequester {

    private static final String VERSION = "1.0";

    public FriendApi(Context context) {
        super(context);
    }

    public ApiResult getFriendList() {
        return friends(call("friend_list", new String[0]), "friends");
    }

    public ApiResult queryFriends(String content) {
        return friends(call("friend_query", new String[]{"content", content}), "users");
    }

    public ApiResult addFriendByMobile(String mobile, String remark) {
        ApiResult result = call("friend_add", new String[]{"friendMobile", mobile, "remark", remark});
        result.setData(reply(result));
        return result;
    }

    public ApiResult delFriend(String id) {
        return call("friend_del", new String[]{"primarykey", id});
    }

    public ApiResult setFriendRemark(String id, String remark) {
        return call("friend_remark", new String[]{"primarykey", id, "remark", remark});
    }

    private ApiResult call(String name, String[] params) {
        JSONObject json = buildSessionParams(VERSION, name);
        try {
            for (int i = 0; i < params.length; i += 2) {
                json.put(params[i], params[i + 1]);
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return parseResult(postJson(ApiUrls.SERVICE_URL, name, VERSION, json));
    }

    private static JSONObject reply(ApiResult result) {
        Object data = result.getData();
        return data instanceof JSONObject ? (JSONObject) data : null;
    }

    /** the reply's array under key as LinkManFriends (with their pinyin), when the call succeeded */
    private static ApiResult friends(ApiResult result, String key) {
        JSONObject json = reply(result);
        if ("0".equals(result.getStatus()) && json != null) {
            ArrayList<LinkManFriend> list = new ArrayList<LinkManFriend>();
            JSONArray array = json.optJSONArray(key);
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                LinkManFriend friend = new LinkManFriend();
                friend.id = item.optString("primarykey", null);
                friend.mobile = item.optString("mobile");
                friend.remark = item.optString("remark");
                friend.genPinyin();
                list.add(friend);
            }
            result.setData(list);
        }
        return result;
    }
}
