package com.ixmelia.assistant;

/**
 * Unread counts from /message/summary: unread notifications and conversations with unread
 * messages.
 */
public class MessageSummary {
    private int unreadCount;
    private int unreadConversations;

    public final int getUnreadCount() {
        return this.unreadCount;
    }

    public final int getUnreadConversations() {
        return this.unreadConversations;
    }
}
