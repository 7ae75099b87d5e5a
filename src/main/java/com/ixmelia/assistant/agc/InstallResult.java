package com.ixmelia.assistant.agc;

import java.io.File;

/**
 * What HuaweiAgcClient.prepareProfile returns: the downloaded profile file, the package name the
 * profile was made for in AGC (it may carry a ".nexus." suffix), its expiry time as AGC gave it (0
 * when unknown) and the URL the file was downloaded from. Not install.InstallResult, which is what
 * WatchfaceParser found in a package.
 */
public final class InstallResult {
    public final File file;
    public final String profileName;
    public final long expiresAt;
    public final String downloadUrl;

    public InstallResult(File file, String profileName, long expiresAt, String downloadUrl) {
        this.file = file;
        this.profileName = profileName;
        this.expiresAt = expiresAt;
        this.downloadUrl = downloadUrl;
    }
}
