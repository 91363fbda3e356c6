package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object as the pages and modules exchange it.
 */
public class JsonMap {

    final JSONObject json;

    public JsonMap() {
        json = new JSONObject();
    }

    JsonMap(JSONObject json) {
        this.json = json;
    }

    public JsonMap put(String key, Object value) throws JsonException {
        try {
            json.put(key, value instanceof JsonMap ? ((JsonMap) value).json
                    : value instanceof JsonArray ? ((JsonArray) value).json : value);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
        return this;
    }

    /** the map that a JSON object's text holds (as JsonParams.parse) */
    public static JsonMap parse(String text) throws JsonException {
        return JsonParams.parse(text);
    }

    /** the value under key as text, "" when there is none */
    public String getString(String key) {
        return json.optString(key);
    }

    public boolean containsKey(String key) {
        return json.has(key);
    }

    /** the array under key, null when there is none */
    public JsonArray getArray(String key) {
        return json.optJSONArray(key) == null ? null : new JsonArray(json.optJSONArray(key));
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
