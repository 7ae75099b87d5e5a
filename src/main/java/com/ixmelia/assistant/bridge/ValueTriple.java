package com.ixmelia.assistant.bridge;

/**
 * A watch face operation: the face file name, the operation code (1 activates) and whether the
 * user asked for it.
 */
public final class ValueTriple {
    public final String file;
    public final byte operation;
    public final boolean userVisible;

    public ValueTriple(String file, byte operation, boolean userVisible) {
        this.file = file;
        this.operation = operation;
        this.userVisible = userVisible;
    }
}
