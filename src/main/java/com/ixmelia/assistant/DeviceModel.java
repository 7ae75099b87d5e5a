package com.ixmelia.assistant;

/**
 * One watch model from /device/models. Any field may be null.
 */
public class DeviceModel {
    private String code;
    private String name;
    private String icon;

    public final String getCode() {
        return this.code;
    }

    public final String getName() {
        return this.name;
    }

    public final String getIcon() {
        return this.icon;
    }
}
