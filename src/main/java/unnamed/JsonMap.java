package unnamed;

import com.alibaba.fastjson.JSONObject;

/**
 * A JSON object as the pages and modules exchange it: fastjson's JSONObject, the type Weex hands JS objects to modules
 * in.
 */
public class JsonMap extends JSONObject {

    /** the object in text as a JsonMap, null for null text */
    public static JsonMap parse(String text) {
        return JsonParams.parse(text);
    }

    /** the value under key as an int, 0 when there is none */
    public int getInt(String key) {
        Integer v = getInteger(key);
        return v == null ? 0 : v;
    }

    /** puts value under key */
    public void putValue(String key, Object value) {
        put(key, value);
    }

    public JsonMap getMap(String key) {
        return getJsonMap(key);
    }

    public JsonArray getArray(String key) {
        return getJsonArray(key);
    }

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
