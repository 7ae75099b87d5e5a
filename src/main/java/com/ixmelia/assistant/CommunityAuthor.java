/*
 * Describes a post author. Getters expose the avatar, nickname, uid, primary badge and follow
 * flag. setFollowed is the only setter, so callers can change the follow state on this object.
 * badges, email and id have no accessors.
 */
package com.ixmelia.assistant;

import java.util.List;

public class CommunityAuthor {
    public final String getAvatar() {
        return this.avatar;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final UserBadge getPrimaryBadge() {
        return this.primaryBadge;
    }

    public final String getUid() {
        return this.uid;
    }

    public final boolean isFollowed() {
        return this.isFollowed;
    }

    public final void setFollowed(boolean z) {
        this.isFollowed = z;
    }

    private String avatar;
    private List<UserBadge> badges;
    private String email;
    private int id;
    private boolean isFollowed;
    private String nickname;
    private UserBadge primaryBadge;
    private String uid;
}
