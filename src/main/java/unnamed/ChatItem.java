package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One conversation in the chat list: the account or group it is with and its unread messages.
 */
public class ChatItem {
    public String account;
    public final AtomicInteger unreadCount = new AtomicInteger();
}
