package unnamed;

import com.alibaba.fastjson.JSONObject;

/**
 * A JSON object as the pages and modules exchange it: fastjson's JSONObject, the type Weex hands JS objects to modules
 * in.
 */
public class JsonMap extends JSONObject {

    /** the object under key as a JsonMap, null when there is none */
    public JsonMap getJsonMap(String key) {
        Object v = JsonParams.wrap(getJSONObject(key));
        return (JsonMap) v;
    }

    /** the array under key as a JsonArray, null when there is none */
    public JsonArray getJsonArray(String key) {
        return (JsonArray) JsonParams.wrap(getJSONArray(key));
    }
}
