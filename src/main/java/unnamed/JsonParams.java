package unnamed;

import com.alibaba.fastjson.JSON;

/**
 * Reads the JSON text that a page hands to a module: fastjson's JSON.
 */
public abstract class JsonParams extends JSON {
}
