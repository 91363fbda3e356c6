/*
 * One search hit parsed from a JSON object, later opened by AppSearchPresenter.openItem()
 * according to its openType.
 */
package unnamed;

import com.ralreno.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchItem
{
    public String contentId;
    public String title;
    public String viewContent;
    public String userId;
    public String userName;
    public String createTime;

    public String openType;
    public String htmlUrl;
    public String weexUrl;

    /**
     * Each missing key becomes "" rather than null, so the emptiness checks in openItem() catch
     * it; if a getString call throws, the fields after it keep their old values and the error is
     * only logged.
     */
    public void parseJson(JSONObject obj)
    {
        try
        {
            contentId = obj.has("contentId") ? obj.getString("contentId") : "";
            title = obj.has("title") ? obj.getString("title") : "";
            viewContent = obj.has("viewContent") ? obj.getString("viewContent") : "";
            userId = obj.has("userId") ? obj.getString("userId") : "";
            userName = obj.has("userName") ? obj.getString("userName") : "";
            createTime = obj.has("createTime") ? obj.getString("createTime") : "";
            openType = obj.has("openType") ? obj.getString("openType") : "";
            htmlUrl = obj.has("htmlUrl") ? obj.getString("htmlUrl") : "";
            weexUrl = obj.has("weexUrl") ? obj.getString("weexUrl") : "";
        }
        catch (JSONException e)
        {
            Log.error(e);
        }
    }
}
