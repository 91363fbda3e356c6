package unnamed;

/**
 * A JSON object that a reply is built up in, key by key (a JsonMap).
 */
public class RequestParams extends JsonMap {

    public void set(String key, Object value) {
        put(key, value);
    }
}
