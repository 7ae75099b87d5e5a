/*
 * Holds the details of one app package stored on the device: app, order and package identifiers,
 * version, target device details, signing type, size and download time. The stored path is read
 * only through getLocalFile and hasLocalFile, which turn it into a File and check that the file
 * exists.
 */
package com.ixmelia.assistant;

import java.io.File;

/**
 * Local app package record.
 */
public class LocalAppPackage {
    private int appId;
    private String appName;
    private String orderId;
    private String packageId;
    private String version;
    private String deviceModel;
    private String deviceName;
    private String deviceUid;
    /**
     * Boxed, so it can be null when no device is linked, unlike appId, which defaults to 0.
     */
    private Integer deviceId;
    private String localPath;
    private long fileSize;
    private long downloadedAt;
    private String signingType;

    public LocalAppPackage() {}

    /**
     * The int argument is ignored, so this gives the same empty record as the no-argument
     * constructor.
     */
    public LocalAppPackage(int i) {}

    public final File getLocalFile(){
        // A null or empty path means no local copy is known, and null is returned without building
        // a File.
        if(localPath == null || localPath.isEmpty()) return null;
        return new File(localPath);
    }

    public final boolean hasLocalFile(){
        File file = getLocalFile();
        // Needs a path, an existing entry and a regular file; a directory at that path, or a
        // missing path, gives false.
        return file != null && file.exists() && file.isFile();
    }

    public final int getAppId() {
        return appId;
    }

    public final void setAppId(int appId) {
        this.appId = appId;
    }

    public final String getAppName() {
        return appName;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final String getOrderId() {
        return orderId;
    }

    public final void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public final String getPackageId() {
        return packageId;
    }

    public final void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public final String getVersion() {
        return version;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final String getDeviceModel() {
        return deviceModel;
    }

    public final void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public final String getDeviceName() {
        return deviceName;
    }

    public final void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public final void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public final Integer getDeviceId() {
        return deviceId;
    }

    public final void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public final void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public final long getDownloadedAt() {
        return downloadedAt;
    }

    public final void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public final void setDownloadedAt(long downloadedAt) {
        this.downloadedAt = downloadedAt;
    }

    public final void setSigningType(String signingType) {
        this.signingType = signingType;
    }

    public final long getFileSize() {
        return fileSize;
    }

}
