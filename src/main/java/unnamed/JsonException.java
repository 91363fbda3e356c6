package unnamed;

/**
 * A JSON text or value that JsonMap, JsonArray or JsonParams could not read or write.
 */
public class JsonException extends Exception {

    public JsonException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
