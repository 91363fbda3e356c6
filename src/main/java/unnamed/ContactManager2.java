package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's IM contacts as the screens read them: the conversations by account or group id.
 */
public class ContactManager2 {

    private static ContactManager2 instance;

    private final Map<String, ChatItem> chatMap = new HashMap<String, ChatItem>();

    public static synchronized ContactManager2 getInstance() {
        if (instance == null) {
            instance = new ContactManager2();
        }
        return instance;
    }

    public Map<String, ChatItem> getChatMap() {
        return chatMap;
    }
}
