package com.ixmelia.assistant;

/**
 * One private conversation from /message/conversations: the other user, the last message and its
 * time, and how many of its messages are unread.
 */
public class ConversationItem {
    private int conversationId;
    private Partner partner;
    private String lastMessage;
    private String lastMessageAt;
    private int unreadCount;

    /**
     * The other user of the conversation. Any field but id may be null.
     */
    public static class Partner {
        private int id;
        private String nickname;
        private String avatar;

        public final int getId() {
            return this.id;
        }

        public final String getNickname() {
            return this.nickname;
        }

        public final String getAvatar() {
            return this.avatar;
        }
    }

    public final int getConversationId() {
        return this.conversationId;
    }

    public final Partner getPartner() {
        return this.partner;
    }

    public final String getLastMessage() {
        return this.lastMessage;
    }

    public final String getLastMessageAt() {
        return this.lastMessageAt;
    }

    public final int getUnreadCount() {
        return this.unreadCount;
    }
}
