/*
 * Holds one notification. Each field is private and read only through its getter, and nothing in
 * this class sets a field.
 */
package com.ixmelia.assistant;

/**
 * One notification from /message/notifications. The type names the event ("post_like", "follow",
 * "post_comment", "system_message" ...); the target is the post, app or conversation it is about.
 */
public class NotificationItem {
    private int id;
    private String type;
    private String title;
    private String content;
    private boolean isRead;
    /**
     * The user who caused the event, as a CommunityAuthor.
     */
    private CommunityAuthor actor;
    /**
     * targetType and targetId together name the post, app or conversation; targetTitle and
     * targetPreview are the text shown for it.
     */
    private String targetType;
    private int targetId;
    private String targetTitle;
    private String targetPreview;
    private String createdAt;

    public final int getId() {
        return this.id;
    }

    public final String getType() {
        return this.type;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getContent() {
        return this.content;
    }

    public final boolean isRead() {
        return this.isRead;
    }

    public final CommunityAuthor getActor() {
        return this.actor;
    }

    public final String getTargetType() {
        return this.targetType;
    }

    public final int getTargetId() {
        return this.targetId;
    }

    public final String getTargetTitle() {
        return this.targetTitle;
    }

    public final String getTargetPreview() {
        return this.targetPreview;
    }

    public final String getCreatedAt() {
        return this.createdAt;
    }
}
