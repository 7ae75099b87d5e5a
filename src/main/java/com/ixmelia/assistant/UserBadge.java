/*
 * Badge record with a name and a color string.
 */
package com.ixmelia.assistant;

public class UserBadge {
    private String color;
    private int id;
    private boolean isPrimary;
    private String name;
    private int priority;

    public final String getColor() {
        String colorHex = this.color;
        // A null color falls back to the fixed hex color #0EA5A5.
        return colorHex == null ? "#0EA5A5" : colorHex;
    }

    public final String getName() {
        return this.name;
    }
}
