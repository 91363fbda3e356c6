package unnamed;

/**
 * The kind of a chat thread as the chat screens hand it to their panels; its constants stand in the order of
 * SIXmppThreadInfo.Type, with which it is compared by ordinal.
 */
public class ThreadTypeHolder {

    public enum ThreadKind {
        P2P, GROUP
    }
}
