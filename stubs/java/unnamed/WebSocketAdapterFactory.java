package unnamed;

/**
 * Stand-in for the Weex SDK's IWebSocketAdapterFactory, under the name the app imports it by.
 */
public interface WebSocketAdapterFactory {
    WebSocketAdapter createWebSocketAdapter();
}
