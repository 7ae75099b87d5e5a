/*
 * Result of a quick-sign request; only the file hash and download URL can be read through getters.
 */
package com.ixmelia.assistant;

public class QuickSignResult {
    private String status;
    private int taskId;
    private String downloadUrl;
    private String fileHash;
    private String fileHashAlgorithm;
    public final String getFileHash() { return fileHash; }
    public final String getDownloadUrl() { return downloadUrl; }
}
