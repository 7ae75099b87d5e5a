/*
 * Holds check-in record fields with no accessors in this code.
 */
package com.ixmelia.assistant;

public class CheckInHistory {
    private String checkInDate;
    private int continuousDays;
    private String createdAt;
    private int id;
    private int pointsEarned;
}
