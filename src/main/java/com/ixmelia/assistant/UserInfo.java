/*
 * User profile record whose getters keep counters in range. Experience, downloads, views and the
 * nested progress values are floored at 0, and level is floored at 1. Nickname and QQ number can
 * be replaced in place, while the email-verified flag can only be turned on here. Badges, primary
 * badge, level progress and online status are returned exactly as stored.
 */
package com.ixmelia.assistant;

import java.util.List;

public class UserInfo {
    private String avatar;
    private List<UserBadge> badges;
    private String email;
    private boolean emailVerified;
    private int experience;
    private int id;
    private int level;
    private LevelProgress levelProgress;
    private int nextLevelExperience;
    private String nickname;
    private UserBadge primaryBadge;
    private String profileBackgroundImage;
    private Boolean profileOnlineStatus;
    private String qqNumber;
    private int totalDownloads;
    private int totalViews;
    private String uid;

    /**
     * Nested progress block. Only current and required have getters, and both clamp negatives to
     * 0.
     */
    public static class LevelProgress {
        private int current;
        private int experience;
        private int level;
        private int nextLevelExp;
        private int percent;
        private int required;

        public final int getCurrent() {
            return Math.max(this.current, 0);
        }

        public final int getRequired() {
            return Math.max(this.required, 0);
        }
    }

    public final String getAvatar() {
        return this.avatar;
    }

    /**
     * Returns the stored list reference itself, so a caller changing it changes this object; it is
     * null when never set.
     */
    public final List getBadges() {
        return this.badges;
    }

    public final String getEmail() {
        return this.email;
    }

    public final int getExperience() {
        return Math.max(this.experience, 0);
    }

    public final int getId() {
        return this.id;
    }

    public final int getLevel() {
        // Any zero or negative level, including the int default of 0 when the field is absent, is
        // reported as 1.
        int i = this.level;
        if (i <= 0) {
            return 1;
        }
        return i;
    }

    public final LevelProgress getLevelProgress() {
        return this.levelProgress;
    }

    public final int getNextLevelExperience() {
        return this.nextLevelExperience;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final UserBadge getPrimaryBadge() {
        return this.primaryBadge;
    }

    public final String getProfileBackgroundImage() {
        return this.profileBackgroundImage;
    }

    /**
     * A boxed Boolean, so an absent status stays null and is distinct from false.
     */
    public final Boolean getProfileOnlineStatus() {
        return this.profileOnlineStatus;
    }

    public final String getQqNumber() {
        return this.qqNumber;
    }

    public final int getTotalDownloads() {
        return Math.max(this.totalDownloads, 0);
    }

    public final int getTotalViews() {
        return Math.max(this.totalViews, 0);
    }

    public final String getUid() {
        return this.uid;
    }

    public final boolean isEmailVerified() {
        return this.emailVerified;
    }

    /**
     * One-way: no method in this class sets the flag back to false.
     */
    public final void markEmailVerified() {
        this.emailVerified = true;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final void setQqNumber(String qqNumber) {
        this.qqNumber = qqNumber;
    }
}
