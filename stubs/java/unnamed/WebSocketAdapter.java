package unnamed;

/**
 * Stand-in for the Weex SDK's IWebSocketAdapter, under the name the app imports it by: a page's web socket. The app
 * hands out none.
 */
public interface WebSocketAdapter {
}
