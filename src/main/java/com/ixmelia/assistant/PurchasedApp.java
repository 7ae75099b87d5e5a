/*
 * Holds one purchased app: its store details, the order, signing and build state, a download
 * location with its file hash, and the device it is bound to. All fields are private, and only
 * some have getters.
 */
package com.ixmelia.assistant;

import java.util.List;

public class PurchasedApp {
    private int id;
    private String name;
    private String developer;
    private String version;
    private String size;
    private String description;
    private String icon;
    private double rating;
    private String category;
    private List<String> device;
    private String orderId;
    private String purchasedAt;
    private String signingType;
    private String buildStatus;
    private String downloadUrl;
    private String fileHash;
    private String fileHashAlgorithm;
    /**
     * Boxed Integer, so unlike the int id it can be null.
     */
    private Integer boundDeviceId;
    private String boundDeviceName;
    private String boundDeviceModel;
    private String boundDeviceModelName;

    public final String getIcon() { return icon; }
    public final String getDownloadUrl() { return downloadUrl; }
    public final String getName() { return name; }
    public final String getVersion() { return version; }
    public final String getSize() { return size; }

    public final String getBoundDeviceName() { return boundDeviceName; }
    public final Integer getBoundDeviceId() { return boundDeviceId; }
    public final int getId() { return id; }
    public final String getOrderId() { return orderId; }

    public final String getBuildStatus() { return buildStatus; }
}
