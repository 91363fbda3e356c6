package unnamed;

import com.alibaba.fastjson.JSONArray;

/**
 * A JSON array as the pages and modules exchange it: fastjson's JSONArray.
 */
public class JsonArray extends JSONArray {
}
