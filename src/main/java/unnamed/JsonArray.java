package unnamed;

import com.alibaba.fastjson.JSONArray;

/**
 * A JSON array as the pages and modules exchange it: fastjson's JSONArray.
 */
public class JsonArray extends JSONArray {

    /** the object at index as a JsonMap, null when there is none */
    public JsonMap getJsonMap(int index) {
        return (JsonMap) JsonParams.wrap(getJSONObject(index));
    }
}
