package com.ixmelia.assistant.bridge;

/**
 * Holds the payload array as given; it is not copied.
 */
public final class Command {
    public final String name;
    public final byte type;
    public final byte[] payload;
    public byte sequence;
    public boolean expectResponse;
    public UploadParams uploadParams;
    public int timeoutSeconds;
    public int retryCount;
    public int maxAttempts;
    public int attempts;

    public Command(String name, byte type, byte[] payload) {
        this.name = name;
        this.type = type;
        this.payload = payload;
    }
}
