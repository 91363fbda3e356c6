package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON array as the pages and modules exchange it.
 */
public class JsonArray {

    final JSONArray json;

    public JsonArray() {
        json = new JSONArray();
    }

    JsonArray(JSONArray json) {
        this.json = json;
    }

    public JsonArray add(Object value) {
        json.put(value instanceof JsonMap ? ((JsonMap) value).json
                : value instanceof JsonArray ? ((JsonArray) value).json : value);
        return this;
    }

    public int size() {
        return json.length();
    }

    /** the object at index, null when that item is not an object */
    public JsonMap getMap(int index) {
        JSONObject o = json.optJSONObject(index);
        return o == null ? null : new JsonMap(o);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
