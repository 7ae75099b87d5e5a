/*
 * Holds update-check data and exposes the download URL, notes text, version name, and the update
 * and force-update flags. The file hash, file size and version code are stored without getters.
 */
package com.ixmelia.assistant;

public class UpdateInfo {
    private String apkFileHash;
    private long apkFileSize;
    private String downloadUrl;
    private boolean hasUpdate;
    private boolean isForceUpdate;
    private String updateInfo;
    private String version;
    private int versionCode;

    public final String getDownloadUrl() {
        return downloadUrl;
    }

    public final String getUpdateInfo() {
        return updateInfo;
    }

    public final String getVersion() {
        return version;
    }

    public final boolean hasUpdate() {
        return hasUpdate;
    }

    public final boolean isForceUpdate() {
        return isForceUpdate;
    }
}
