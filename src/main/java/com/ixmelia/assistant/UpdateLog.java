/*
 * Holds one update-log entry and exposes its two time strings, the model display name, the update
 * text and the version. id and deviceModel have no accessor.
 */
package com.ixmelia.assistant;

public class UpdateLog {
    private String createdAt;
    private String createdTime;
    private String deviceModel;
    private String deviceModelName;
    private int id;
    private String updateContent;
    private String version;

    public final String getCreatedAt() {
        return createdAt;
    }

    public final String getCreatedTime() {
        return createdTime;
    }

    public final String getDeviceModelName() {
        return deviceModelName;
    }

    public final String getUpdateContent() {
        return updateContent;
    }

    public final String getVersion() {
        return version;
    }
}
