package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Reads the JSON text that a page hands to a module: fastjson's JSON; objects and arrays come back, at every depth,
 * as JsonMap and JsonArray.
 */
public abstract class JsonParams extends JSON {

    /** the object in text, null for null text */
    public static JsonMap parseObject(String text) {
        return (JsonMap) wrap(JSON.parseObject(text));
    }

    public static JsonMap parse(String text) {
        return parseObject(text);
    }

    public static JsonMap parseMap(String text) {
        return parseObject(text);
    }

    /** the array in text, null for null text */
    public static JsonArray parseArray(String text) {
        return (JsonArray) wrap(JSON.parseArray(text));
    }

    /** value with its objects and arrays, at every depth, as JsonMap and JsonArray */
    static Object wrap(Object value) {
        if (value instanceof JSONObject && !(value instanceof JsonMap)) {
            JsonMap map = new JsonMap();
            for (Map.Entry<String, Object> e : ((JSONObject) value).entrySet()) {
                map.put(e.getKey(), wrap(e.getValue()));
            }
            return map;
        }
        if (value instanceof JSONArray && !(value instanceof JsonArray)) {
            JsonArray array = new JsonArray();
            for (Object o : (JSONArray) value) {
                array.add(wrap(o));
            }
            return array;
        }
        return value;
    }
}
