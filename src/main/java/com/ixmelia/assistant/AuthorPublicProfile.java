/*
 * Holds an author's public profile with nested types for works, columns, social bindings and level
 * progress. Fields are private and read through getters; isFollowed alone has a setter, so the
 * other values must be filled from outside this class. Several getters clamp or default raw values
 * rather than return them as stored. Social bindings are kept as a raw JsonElement and turned into
 * a list only when collectSocialBindings is called, which uses SocialBinding.fromEntry and
 * firstPresentValue to read each entry.
 */
package com.ixmelia.assistant;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AuthorPublicProfile {
    private int id;
    private String uid;
    private String nickname;
    private String avatar;
    private String profileBackgroundImage;
    /**
     * Boxed, so the getter can return null and unboxing it without a check throws.
     */
    private Boolean profileOnlineStatus;
    private int experience;
    private int level;
    private int nextLevelExperience;
    private LevelProgress levelProgress;
    private UserBadge primaryBadge;
    private List<UserBadge> badges;
    private int worksCount;
    private int columnsCount;
    private int fansCount;
    private int followingCount;
    private boolean isFollowed;
    private List<AuthorWork> works;
    private List<AuthorColumn> columns;
    private int totalDownloads;
    private int totalViews;
    private double totalLikes;
    private String lastVisitText;
    /**
     * May be a JSON array, a JSON object keyed by platform, JsonNull or null;
     * collectSocialBindings handles each case.
     */
    private JsonElement socialBindings;

    public final int getId() {
        return id;
    }

    public final String getUid() {
        return uid;
    }

    public final String getNickname() {
        return nickname;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final String getProfileBackgroundImage() {
        return profileBackgroundImage;
    }

    public final Boolean getProfileOnlineStatus() {
        return profileOnlineStatus;
    }

    public final int getFansCount() {
        return fansCount;
    }

    public final int getFollowingCount() {
        return followingCount;
    }

    public final int getWorksCount() {
        return worksCount;
    }

    public final int getColumnsCount() {
        return columnsCount;
    }

    public final int getExperience() {
        // Negative experience is reported as 0.
        return Math.max(experience, 0);
    }

    public final int getLevel() {
        // Zero or negative levels are reported as 1, e.g. 0 gives 1 and 3 gives 3.
        return level <= 0 ? 1 : level;
    }

    public final int getNextLevelExperience() {
        return nextLevelExperience;
    }

    public final LevelProgress getLevelProgress() {
        return levelProgress;
    }

    public final int getTotalDownloads() {
        return totalDownloads;
    }

    public final int getTotalViews() {
        return totalViews;
    }

    public final String getLastVisitText() {
        return lastVisitText;
    }

    public final UserBadge getPrimaryBadge() {
        return primaryBadge;
    }

    /**
     * Lists are returned as the field holds them and may be null.
     */
    public final List<UserBadge> getBadges() {
        return badges;
    }

    public final List<AuthorWork> getWorks() {
        return works;
    }

    public final List<AuthorColumn> getColumns() {
        return columns;
    }

    public final boolean isFollowed() {
        return isFollowed;
    }

    /**
     * The only mutator in the class.
     */
    public final void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    /**
     * Always returns a list, never null. Null, JsonNull and any unhandled type give an empty list. For
     * JsonArray, elements are converted with no platform fallback. For JsonObject, each entry's key is the
     * fallback platform. Entries for which hasData is false are dropped.
     */
    public final ArrayList<SocialBinding> collectSocialBindings() {
        ArrayList<SocialBinding> bindings = new ArrayList<>();
        if (socialBindings == null || socialBindings instanceof JsonNull) {
            return bindings;
        }
        if (socialBindings instanceof JsonArray) {
            // Each element is a JsonElement, so the cast below holds for every item.
            List elements = socialBindings.getAsJsonArray().asList();
            for (Object element : elements) {
                SocialBinding binding = SocialBinding.fromEntry(null, (JsonElement) element);
                if (binding != null && binding.hasData()) {
                    bindings.add(binding);
                }
            }
        } else if (socialBindings instanceof JsonObject) {
            JsonObject object = socialBindings.getAsJsonObject();
            // Iterates keys in the JsonObject's insertion order, so {"qq":"12345"} yields platform
            // "qq" with externalId "12345".
            for (Object key : object.keySet()) {
                String platformKey = (String) key;
                SocialBinding binding = SocialBinding.fromEntry(platformKey, object.get(platformKey));
                if (binding != null && binding.hasData()) {
                    bindings.add(binding);
                }
            }
        }
        return bindings;
    }

    public static class AuthorWork {
        private int id;
        private String name;
        private String description;
        private String kind;
        private String icon;
        private String category;
        private int views;
        private int downloads;
        private double rating;
        public final String getCategory() {
            return category;
        }

        public final int getDownloads() {
            return downloads;
        }

        public final String getIcon() {
            return icon;
        }

        public final int getId() {
            return id;
        }

        /**
         * A null kind is reported as "app".
         */
        public final String getKind() {
            return kind == null ? "app" : kind;
        }

        public final String getName() {
            return name;
        }

        public final int getViews() {
            // Negative view counts are reported as 0.
            return Math.max(views, 0);
        }

    }

    public static class AuthorColumn {
        private int id;
        private String title;
        private String category;
        private List<String> images;
        private int views;
        private int commentCount;
        private String createdAt;
        private String cardStyle;
        public final int getId() {
            return id;
        }

        public final String getTitle() {
            return title;
        }

        public final String getCategory() {
            return category;
        }

        public final int getViews() {
            return Math.max(views, 0);
        }

        public final int getCommentCount() {
            return commentCount;
        }

        public final String getCardStyle() {
            // A null style is reported as "mint".
            return cardStyle == null ? "mint" : cardStyle;
        }

    }

    public static class SocialBinding {
        private String platform;
        private String nickname;
        private String externalId;
        private String avatar;
        private String profileUrl;

        public SocialBinding() {}

        /**
         * The argument is ignored; both constructors leave every field null.
         */
        public SocialBinding(int marker) {}

        public final String getPlatform() {
            return platform;
        }

        public final String getNickname() {
            return nickname;
        }

        public final String getExternalId() {
            return externalId;
        }

        public final String getProfileUrl() {
            return profileUrl;
        }

        /**
         * Only platform, externalId and nickname count, so a binding holding just an avatar or
         * profileUrl is dropped by collectSocialBindings.
         */
        public final boolean hasData() {
            return platform != null
                    || externalId != null
                    || nickname != null;
        }

        /**
         * Returns null for a null or JsonNull entry. A non-JsonObject entry keeps only its getAsString() value as
         * externalId, with the fallback as platform. For a JsonObject entry, a usable "platform" key
         * overrides the fallback.
         */
        public static SocialBinding fromEntry(String platformFallback, JsonElement raw) {
            if (raw == null || raw instanceof JsonNull) {
                return null;
            }
            SocialBinding binding = new SocialBinding(0);
            binding.platform = platformFallback;
            if (!(raw instanceof JsonObject)) {
                // A primitive gives its text, so the number 123 becomes "123"; Gson's getAsString
                // on an array works only with exactly one element and throws IllegalStateException
                // otherwise.
                binding.externalId = raw.getAsString();
                return binding;
            }
            JsonObject source = raw.getAsJsonObject();
            // An empty platform string is kept as is; only an absent or JsonNull key falls back.
            binding.platform = source.has("platform") && !(source.get("platform") instanceof JsonNull)
                    ? source.get("platform").getAsString()
                    : platformFallback;
            // Aliases are tried in the order given: {"uid":"", "id":7} yields "7" because the
            // empty uid is skipped.
            binding.externalId = firstPresentValue(source, "externalId", "external_id", "uid", "qq", "mid", "id");
            binding.nickname = firstPresentValue(source, "nickname", "name", "displayName", "display_name");
            binding.avatar = firstPresentValue(source, "avatar", "avatarUrl", "avatar_url", "face");
            binding.profileUrl = firstPresentValue(source, "profileUrl", "profile_url", "url");
            return binding;
        }

        /**
         * Skips keys that are absent, hold JsonNull, or give null or empty text. Returns null when none
         * qualifies.
         */
        public static String firstPresentValue(JsonObject source, String... keys) {
            // A key holding a nested object or array throws from getAsString instead of being
            // skipped.
            for (String key : keys) {
                String value = source.has(key)
                        && !(source.get(key) instanceof JsonNull)
                        ? source.get(key).getAsString()
                        : null;
                if (value != null && !value.isEmpty()) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * Getters clamp raw values: current and required never go below 0.
     */
    public static class LevelProgress {
        private int experience;
        private int level;
        private int current;
        private int required;
        private int percent;
        private int nextLevelExp;
        public final int getCurrent() {
            return Math.max(current, 0);
        }

        public final int getRequired() {
            return Math.max(required, 0);
        }

        public final int getPercent() {
            // Percent is clamped into 0 to 100, so 130 gives 100 and -5 gives 0.
            return Math.max(0, Math.min(100, percent));
        }

    }
}
