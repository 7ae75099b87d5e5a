/*
 * Device model entry with code, name and series getters, which WatchFaceInfo.hasGtCompatibility
 * matches case-insensitively. icon has no getter.
 */
package com.ixmelia.assistant;

public class WatchFaceDeviceModel {
    private String code;
    private String icon;

    private String name;

    private String series;

    public final String getCode() {
        return this.code;
    }

    public final String getName() {
        return this.name;
    }

    public final String getSeries() {
        return this.series;
    }
}
