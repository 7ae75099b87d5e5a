/*
 * Holds the details of one watch face package stored on the device: identifier, name, package id,
 * version, target device, stored path, size and download time. getLocalFile turns the stored path
 * into a File.
 */
package com.ixmelia.assistant;

import java.io.File;

public class LocalWatchFacePackage {
    private int watchFaceId;
    private String watchFaceName;
    private String packageId;
    private String version;
    private String deviceModel;
    private String deviceName;
    private String deviceUid;
    private String localPath;
    private long fileSize;
    private long downloadedAt;

    public LocalWatchFacePackage() {}

    /**
     * The int argument is ignored, so this yields the same empty record as the no-argument
     * constructor.
     */
    public LocalWatchFacePackage(int i) {}

    public final File getLocalFile(){
        // A null or empty path returns null. A non-empty path returns a File without checking that
        // it exists, so callers must test existence themselves.
        if(localPath == null || localPath.isEmpty()) return null;
        return new File(localPath);
    }

    public final int getWatchFaceId() {
        return watchFaceId;
    }

    public final void setWatchFaceId(int watchFaceId) {
        this.watchFaceId = watchFaceId;
    }

    public final void setWatchFaceName(String watchFaceName) {
        this.watchFaceName = watchFaceName;
    }

    public final String getDeviceUid() {
        return deviceUid;
    }

    public final void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public final String getPackageId() {
        return packageId;
    }

    public final void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public final void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public final long getDownloadedAt() {
        return downloadedAt;
    }

    public final void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public final void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final void setDownloadedAt(long downloadedAt) {
        this.downloadedAt = downloadedAt;
    }

    public final void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public final String getVersion() {
        return version;
    }

}
