package com.ixmelia.assistant.bridge;

/**
 * A payload queued for transmission to the watch.
 */
public final class PendingChunk {
    public final byte[] data;
    public int attempts;
    public final boolean isLast;

    /**
     * data is kept by reference; attempts starts at 0.
     */
    public PendingChunk(byte[] data, boolean isLast, long delayMillis) {
        this.data = data;
        this.isLast = isLast;
        Math.max(0L, delayMillis);
    }
}
