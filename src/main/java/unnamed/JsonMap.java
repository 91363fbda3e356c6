package unnamed;

import com.alibaba.fastjson.JSONObject;

/**
 * A JSON object as the pages and modules exchange it: fastjson's JSONObject, the type Weex hands JS objects to modules
 * in.
 */
public class JsonMap extends JSONObject {
}
