package com.ixmelia.assistant.bridge;

/**
 * One file upload to the watch (also named PendingUpload and UploadSession by its callers). Holds
 * the data array as given; it is not copied.
 */
public final class Command {
    public final String file;
    public final byte type;
    public final byte[] data;
    public byte fileId;
    public int offset;
    public int chunkSize;
    public int progress;
    public int generation;
    public boolean hashRequested;
    public byte sequence;
    public boolean expectResponse;
    public UploadParams params;
    public int timeoutSeconds;
    public int retryCount;
    public int maxAttempts;
    public int attempts;

    public Command(String file, byte type, byte[] data) {
        this.file = file;
        this.type = type;
        this.data = data;
    }
}
