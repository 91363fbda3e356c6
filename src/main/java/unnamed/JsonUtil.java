package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads server replies with org.json.
 */
public class JsonUtil {

    /** the JSON object in text, null when the text is not one */
    public static JSONObject parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** the JSON object in text; text that is not one throws */
    public static JSONObject parseObject(String text) throws JSONException {
        return new JSONObject(text);
    }

    /** the value under key as text, "" when json or the value is missing */
    public static String optString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key);
    }

    /** the object under key, null when json or the object is missing */
    public static JSONObject getObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    /** the array under key, null when json or the array is missing */
    public static JSONArray getArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    /** the members of the JSON object in text, their values as the object holds them */
    public static HashMap<String, Object> toMap(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.get(key));
        }
        return map;
    }
}
