package com.ixmelia.assistant;

import java.util.List;

/**
 * A comment on a column post. A reply has the id of the comment it answers as parentId, which is
 * null for a top-level comment; replies may also come nested in replies.
 */
public class CommunityComment {
    private int id;
    private String content;
    private Integer parentId;
    private CommunityAuthor user;
    private String createdAt;
    private int likeCount;
    private boolean liked;
    private List<CommunityComment> replies;

    public final int getId() {
        return this.id;
    }

    public final String getContent() {
        return this.content;
    }

    public final Integer getParentId() {
        return this.parentId;
    }

    public final CommunityAuthor getUser() {
        return this.user;
    }

    public final String getCreatedAt() {
        return this.createdAt;
    }

    public final int getLikeCount() {
        return this.likeCount;
    }

    public final boolean isLiked() {
        return this.liked;
    }

    public final List<CommunityComment> getReplies() {
        return this.replies;
    }
}
