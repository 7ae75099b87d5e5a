/*
 * Holds one feedback group in fields named after snake_case keys and builds its display texts with
 * fallbacks.
 */
package com.ixmelia.assistant;

public class FeedbackGroup {

    private String group_id;
    private String label;
    private String group_name;
    private String join_url;
    private String description;
    private int member_count;
    private int max_member_count;
    private boolean can_join;
    private boolean is_full;
    private boolean from_cache;
    private String note;
    private String avatar_url;

    public FeedbackGroup() {
    }

    /**
     * Ignores its argument; all fields keep their defaults.
     */
    public FeedbackGroup(int unused) {
    }

    public final String getGroupId() {
        return group_id;
    }

    /**
     * Label first, then group name, each skipped when blank after trimming but returned untrimmed;
     * then the group number; then a fixed fallback.
     */
    public final String getDisplayName() {
        if (label != null && !label.trim().isEmpty()) {
            return label;
        }
        if (group_name != null && !group_name.trim().isEmpty()) {
            return group_name;
        }
        if (group_id != null) {
            return "QQ群 " + group_id;
        }
        return "反馈群";
    }

    public final String getJoinUrl() {
        return join_url;
    }

    /**
     * Example: 120 of 500 gives "120 / 500"; a max of 0 with 120 members gives "120 人"; both 0
     * gives the not-fetched text.
     */
    public final String getMemberCountText() {
        if (max_member_count > 0) {
            return member_count + " / " + max_member_count;
        }
        if (member_count > 0) {
            return member_count + " 人";
        }
        return "人数暂未获取";
    }

    public final boolean isFull() {
        return is_full;
    }

    /** A group's row: the display name, then the group number, member count text and a full or joinable label. */
    public final String getRowText() {
        // A null group id shows as "null" here through string concatenation.
        return getDisplayName() + "\n群号 " + getGroupId() + "  " + getMemberCountText() + (isFull() ? "  已满" : "  可加入");
    }
}
