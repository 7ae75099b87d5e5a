package com.ixmelia.assistant;

import java.util.List;

/**
 * A column post as /column/posts and /column/posts/{id} return it. The detail carries the
 * comments; lists, strings and the author may be null.
 */
public class CommunityPost {
    private int id;
    private String title;
    private String content;
    private List<String> images;
    private String coverColor;
    private CommunityAuthor author;
    private boolean isAuthorFollowed;
    private int viewCount;
    private int likeCount;
    private boolean liked;
    private int favoriteCount;
    private boolean favorited;
    private int commentCount;
    private List<CommunityComment> comments;
    private RelatedApp relatedApp;

    /**
     * The store app a post links to. An id of zero or below means none.
     */
    public static class RelatedApp {
        private int id;
        private String name;
        private String icon;

        public final int getId() {
            return this.id;
        }

        public final String getName() {
            return this.name;
        }

        public final String getIcon() {
            return this.icon;
        }
    }

    public final int getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getContent() {
        return this.content;
    }

    public final List<String> getImages() {
        return this.images;
    }

    public final String getCoverColor() {
        return this.coverColor;
    }

    public final CommunityAuthor getAuthor() {
        return this.author;
    }

    public final boolean isAuthorFollowed() {
        return this.isAuthorFollowed;
    }

    public final int getViewCount() {
        return this.viewCount;
    }

    public final int getLikeCount() {
        return this.likeCount;
    }

    public final boolean isLiked() {
        return this.liked;
    }

    public final int getFavoriteCount() {
        return this.favoriteCount;
    }

    public final boolean isFavorited() {
        return this.favorited;
    }

    public final int getCommentCount() {
        return this.commentCount;
    }

    public final List<CommunityComment> getComments() {
        return this.comments;
    }

    public final RelatedApp getRelatedApp() {
        return this.relatedApp;
    }
}
