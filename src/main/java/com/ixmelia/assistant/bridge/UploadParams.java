package com.ixmelia.assistant.bridge;

/**
 * The upload parameters the watch sends (service 40, command 4).
 */
public final class UploadParams {
    public int appWaitTimeMs;
    public int unitSize;
    public int maxApplyDataSize;
    public int intervalMs;
    public boolean noEncryption;
}
