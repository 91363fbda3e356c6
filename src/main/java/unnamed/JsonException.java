package unnamed;

import com.alibaba.fastjson.JSONException;

/**
 * A JSON text or value that JsonMap, JsonArray or JsonParams could not read or write: fastjson's (unchecked)
 * JSONException.
 */
public class JsonException extends JSONException {
}
