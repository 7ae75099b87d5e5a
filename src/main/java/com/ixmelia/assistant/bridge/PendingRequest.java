package com.ixmelia.assistant.bridge;

/**
 * reconnected starts false and attempts starts at 0; the other fields are fixed.
 */
public final class PendingRequest {
    public final int type;
    public final ValueTriple operation;
    public final String packageName;
    public boolean reconnected;
    public int attempts;

    public PendingRequest(int type, ValueTriple operation, String packageName) {
        this.type = type;
        this.operation = operation;
        this.packageName = packageName;
    }
}
