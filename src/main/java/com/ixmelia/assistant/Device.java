package com.ixmelia.assistant;

/**
 * A watch bound to the user's account, as /device/list, /device/bind, /device/name and
 * /device/model return it. Strings may be null.
 */
public class Device {
    private int id;
    private String name;
    private String uid;
    private String model;
    private String modelName;
    private String deviceCode;
    private String icon;
    private boolean isDefault;

    public final int getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getUid() {
        return this.uid;
    }

    public final String getModel() {
        return this.model;
    }

    public final String getModelName() {
        return this.modelName;
    }

    public final String getDeviceCode() {
        return this.deviceCode;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final boolean isDefault() {
        return this.isDefault;
    }
}
