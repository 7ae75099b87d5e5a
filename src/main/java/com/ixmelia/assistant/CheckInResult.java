/*
 * Carries a check-in outcome. Only continuousDays, pointsEarned and totalPoints have getters;
 * checkInDate has none.
 */
package com.ixmelia.assistant;

public class CheckInResult {
    public final int getContinuousDays() {
        return this.continuousDays;
    }

    public final int getPointsEarned() {
        return this.pointsEarned;
    }

    public final int getTotalPoints() {
        return this.totalPoints;
    }

    private String checkInDate;
    private int continuousDays;
    private int pointsEarned;
    private int totalPoints;
}
