/*
 * Holds one build status snapshot. BuildActivity.handleStatus reads it through these getters:
 * status, queue position, both retry counts, signing type, signed HAP file name and message. The
 * remaining fields have no accessor and no setter in this code.
 */
package com.ixmelia.assistant;

public class BuildStatus {
    public final int getHapRetryCount() {
        return this.hapRetryCount;
    }

    public final String getMessage() {
        return this.message;
    }

    public final int getQueuePosition() {
        return this.queuePosition;
    }

    public final int getRetryCount() {
        return this.retryCount;
    }

    public final String getSignedHapFile() {
        return this.signedHapFile;
    }

    public final String getSigningType() {
        return this.signingType;
    }

    public final String getStatus() {
        return this.status;
    }

    private String completedAt;
    private String createdAt;
    private int hapRetryCount;
    private String hapUrl;
    private String message;
    private String orderId;
    private String p7bFile;
    private String p7bUrl;
    private int progress;
    private int queuePosition;
    private int retryCount;
    private String signedHapFile;
    private String signingType;
    private String status;
}
