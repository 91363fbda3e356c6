package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One conversation in the chat list: its unread messages.
 */
public class ChatItem {
    public final AtomicInteger unreadCount = new AtomicInteger();
}
