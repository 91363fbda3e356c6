package unnamed;

/**
 * A JSON text or value that JsonMap, JsonArray or JsonParams could not read or write; unchecked, as the callers put
 * values where nothing may throw (a Runnable's run).
 */
public class JsonException extends RuntimeException {

    public JsonException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
