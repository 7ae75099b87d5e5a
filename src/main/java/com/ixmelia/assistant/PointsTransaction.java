/*
 * Holds one points-history entry behind plain getters, with no setters and nothing computed from
 * its fields.
 */
package com.ixmelia.assistant;

public class PointsTransaction {
    private String createdAt;
    private String description;
    private int id;
    private int points;
    private String type;

    public final String getCreatedAt() {
        return createdAt;
    }

    public final String getDescription() {
        return description;
    }

    public final int getPoints() {
        return points;
    }

    public final String getType() {
        return type;
    }
}
