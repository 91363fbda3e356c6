package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON text that a page hands to a module.
 */
public class JsonParams {

    public static JsonMap parse(String params) throws JsonException {
        try {
            return new JsonMap(new JSONObject(params));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }
}
