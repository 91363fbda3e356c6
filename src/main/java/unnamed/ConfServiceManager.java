/*
 * Holds one lazily created instance that owns a group manager, a chat manager and a
 * video-conference manager. Each is built once with the instance and returned as is by its getter,
 * so every caller shares the same three objects.
 */
package unnamed;

import com.ralreno.oncon.api.SIXmppChatManager;
import com.ralreno.oncon.api.SIXmppGroupManager;
import com.ralreno.oncon.api.SIXmppVideoConfManager;

/**
 * The IM services over the XMPP connection: the group manager, the chats' messages and the conference events.
 */
public class ConfServiceManager {

    private static ConfServiceManager instance;

    private final SIXmppGroupManager groupManager = new SIXmppGroupManager();

    private final SIXmppChatManager chatManager = new SIXmppChatManager();

    private final SIXmppVideoConfManager connection = new SIXmppVideoConfManager();

    /**
     * Synchronized so that two threads racing on the first call cannot build two instances with
     * two sets of managers.
     */
    public static synchronized ConfServiceManager getInstance() {
        if (instance == null) {
            instance = new ConfServiceManager();
        }
        return instance;
    }

    public SIXmppGroupManager getGroupManager() {
        return groupManager;
    }

    public SIXmppChatManager getChatManager() {
        return chatManager;
    }

    public SIXmppVideoConfManager getConnection() {
        return connection;
    }
}
