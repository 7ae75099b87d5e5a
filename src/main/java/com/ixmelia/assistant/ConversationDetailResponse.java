package com.ixmelia.assistant;

import java.util.List;

/**
 * A conversation from /message/conversations/{id} and /message/conversations/send. A new
 * conversation's id is known only once the first message is sent.
 */
public class ConversationDetailResponse {
    private int conversationId;
    private ConversationItem.Partner partner;
    private List<Message> messages;

    /**
     * One message of the conversation, oldest first. isMine is true when the signed-in user sent it.
     */
    public static class Message {
        private int id;
        private int senderId;
        private int receiverId;
        private String content;
        private boolean read;
        private String createdAt;
        private boolean isMine;
        private ConversationItem.Partner sender;

        public final String getContent() {
            return this.content;
        }

        public final String getCreatedAt() {
            return this.createdAt;
        }

        public final boolean isMine() {
            return this.isMine;
        }
    }

    public final int getConversationId() {
        return this.conversationId;
    }

    public final ConversationItem.Partner getPartner() {
        return this.partner;
    }

    public final List<Message> getMessages() {
        return this.messages;
    }
}
