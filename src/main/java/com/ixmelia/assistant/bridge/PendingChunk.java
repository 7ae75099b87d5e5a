package com.ixmelia.assistant.bridge;

/**
 * A payload queued for transmission to the watch.
 */
public final class PendingChunk {
    public final byte[] data;
    public int offset;
    public final boolean withResponse;

    /**
     * data is kept by reference; offset starts at 0.
     */
    public PendingChunk(byte[] data, boolean withResponse, long delayMillis) {
        this.data = data;
        this.withResponse = withResponse;
        Math.max(0L, delayMillis);
    }
}
