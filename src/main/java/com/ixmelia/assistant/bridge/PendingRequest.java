package com.ixmelia.assistant.bridge;

/**
 * completed starts false and attempts starts at 0; the other fields are fixed.
 */
public final class PendingRequest {
    public final int id;
    public final ValueTriple callback;
    public final String tag;
    public boolean completed;
    public int attempts;

    public PendingRequest(int id, ValueTriple callback, String tag) {
        this.id = id;
        this.callback = callback;
        this.tag = tag;
    }
}
