/*
 * Builds the global search request on the session parameters plus type, page size, page, keyword
 * and last id, posts it to the service URL and parses the reply. When the status is "0" the data
 * is replaced by a list whose element type depends on the request: for type "0" one SearchGroup
 * per entry of "groups", each holding the parsed items of its own "list", and for any other type
 * the SearchItems of the reply's "list". For any other status the parsed result is returned with
 * its data as it came.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The global search of the gateway ("global_search") for the logged-in account: one page of the hits of a type (1
 * posts, 2/3 notices received/sent, 4/5 comms received/sent) as SearchItems, or for type 0 the first page of each type
 * as SearchGroups. Status "0" on success.
 */
public class SearchApi extends ApiRequester {

    private static final String NAME = "global_search";
    private static final String VERSION = "1.0";

    public SearchApi(Context context) {
        super(context);
    }

    public ApiResult search(SearchRequest request) {
        JSONObject json = buildSessionParams(VERSION, NAME);
        try {
            json.put("type", request.type);
            json.put("pageSize", request.pageSize);
            json.put("page", request.page);
            json.put("keyword", request.keyword);
            json.put("lastId", request.lastId);
        } catch (Exception e) {
            Log.error(e);
        }
        ApiResult result = parseResult(postJson(ApiUrls.SERVICE_URL, NAME, VERSION, json));
        if ("0".equals(result.getStatus())) {
            JSONObject reply = (JSONObject) result.getData();
            // Raw list because it holds SearchGroups for type "0" and SearchItems otherwise;
            // callers must cast according to the type they asked for.
            ArrayList list = new ArrayList();
            if ("0".equals(request.type)) {
                JSONArray groups = reply.optJSONArray("groups");
                // A reply without "groups" skips the loop and yields an empty list.
                for (int i = 0; groups != null && i < groups.length(); i++) {
                    SearchGroup group = new SearchGroup();
                    group.type = groups.optJSONObject(i).optString("type");
                    group.items = items(groups.optJSONObject(i).optJSONArray("list"));
                    list.add(group);
                }
            } else {
                list.addAll(items(reply.optJSONArray("list")));
            }
            result.setData(list);
        }
        return result;
    }

    /**
     * Turns each entry into a SearchItem through its parseJson. A null array gives an empty list,
     * and an entry that is not an object is passed to parseJson as null.
     */
    private static ArrayList<SearchItem> items(JSONArray array) {
        ArrayList<SearchItem> items = new ArrayList<SearchItem>();
        for (int i = 0; array != null && i < array.length(); i++) {
            SearchItem item = new SearchItem();
            item.parseJson(array.optJSONObject(i));
            items.add(item);
        }
        return items;
    }
}
