/*
 * Holds a user's points status. Several facts can arrive under more than one field, so getters
 * fall back from one field to the next when the first is zero or false. The lucky-wheel flags are
 * nullable so that an absent value can pick a default.
 */
package com.ixmelia.assistant;

import java.util.List;

public class PointsInfo {
    private int availablePoints;
    private boolean checkedInToday;
    private int consecutiveDays;
    private int continuousDays;
    private int coupons;
    private String lastCheckInDate;
    private List<LuckyWheelItem> luckyWheelItems;
    private int nextExpiringPoints;
    private String nextPointsExpiresAt;
    private int points;
    private int pointsValidityDays;
    private boolean todayCheckedIn;
    private int totalEarned;
    private int totalPoints;
    private int totalSpent;
    private int usedPoints;

    /**
     * Returns availablePoints when above zero, else points; for example, 0 and 120 gives 120.
     */
    public final int getAvailablePoints() {
        int v = availablePoints;
        return v > 0 ? v : points;
    }

    /**
     * Returns continuousDays when above zero, else consecutiveDays.
     */
    public final int getContinuousDays() {
        int v = continuousDays;
        return v > 0 ? v : consecutiveDays;
    }

    public final int getCoupons() {
        return coupons;
    }

    /**
     * Tries points, then availablePoints, each only when above zero, and finally totalPoints minus
     * usedPoints. For example, 0, 0, 500 and 180 gives 320. The last step goes negative if
     * usedPoints exceeds totalPoints.
     */
    public final int getBalance() {
        int v = points;
        if (v > 0) return v;
        v = availablePoints;
        if (v > 0) return v;
        return totalPoints - usedPoints;
    }

    public final List getLuckyWheelItems() {
        return luckyWheelItems;
    }

    public final String getNextPointsExpiresAt() {
        return nextPointsExpiresAt;
    }

    public final int getPoints() {
        return points;
    }

    /**
     * True if either of the two check-in flags is set.
     */
    public final boolean isCheckedInToday() {
        return checkedInToday || todayCheckedIn;
    }

    /**
     * Requires the wheel to be enabled, where a null flag counts as enabled. After that, an
     * explicit luckyWheelAvailable decides, and a null one falls back to isCheckedInToday. For
     * example, both flags null and checked in today gives true.
     */
    public final boolean isLuckyWheelAvailable() {
        if (isLuckyWheelEnabled()) {
            Boolean flag = luckyWheelAvailable;
            if ((flag != null ? flag : isCheckedInToday())) return true;
        }
        return false;
    }

    /**
     * A missing flag counts as not drawn.
     */
    public final boolean isLuckyWheelDrawn() {
        Boolean flag = luckyWheelDrawn;
        return flag != null && flag;
    }

    public final boolean isLuckyWheelEnabled() {
        Boolean flag = luckyWheelEnabled;
        return flag == null || flag;
    }

    private Boolean luckyWheelAvailable;
    private Boolean luckyWheelDrawn;
    private Boolean luckyWheelEnabled;
    public static class LuckyWheelItem {
        private String id;
        private String label;

        public final String getId() {
            return id;
        }

        public final String getLabel() {
            return label;
        }
    }
}
