package unnamed;

/**
 * Stand-in for OPPO Push's AppMessage (renamed; the OPPO SDK is served by no registry): a notification of the app,
 * with its content.
 */
public class OppoNotificationMessage {

    private final String content;

    public OppoNotificationMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
