package unnamed;

import com.ralreno.oncon.api.SIXmppGroupManager;

/**
 * The IM services over the XMPP connection; here the group manager.
 */
public class ConfServiceManager {

    private static ConfServiceManager instance;

    private final SIXmppGroupManager groupManager = new SIXmppGroupManager();

    public static synchronized ConfServiceManager getInstance() {
        if (instance == null) {
            instance = new ConfServiceManager();
        }
        return instance;
    }

    public SIXmppGroupManager getGroupManager() {
        return groupManager;
    }
}
