/*
 * Model of one user review with its author and timing fields. getRating returns the stored rating
 * only when it is positive, so 0 or a missing rating reads as 5.
 */
package com.ixmelia.assistant;

public class AppReview {
    private String content;
    private int rating;
    private String user;
    private int id;
    private int userId;
    private int appId;
    private Integer parentId;
    private String createdAt;
    private String time;
    private ReviewUserInfo userInfo;

    public String getContent() {
        return this.content;
    }

    public int getRating() {
        if (this.rating > 0) {
            return this.rating;
        }
        return 5;
    }

    public String getUser() {
        return this.user;
    }

    /**
     * Nested author details, held in the userInfo field.
     */
    public static class ReviewUserInfo {
        private int id;
        private String nickname;
        private String uid;
        private String avatar;
    }
}
