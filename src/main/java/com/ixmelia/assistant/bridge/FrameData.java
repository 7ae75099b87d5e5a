package com.ixmelia.assistant.bridge;

public final class FrameData {
    public final byte[] payloadA;
    public final byte[] payloadB;
    public final byte[] payloadC;
    public final byte[] payloadD;
    public final byte[] payloadE;
    public final byte type;
    public final int length;

    /**
     * The first payload is kept in payloadA only for type 1 and in payloadE only for type 3. For
     * any other type it is dropped. The remaining arrays are stored as passed.
     */
    public FrameData(byte type, byte[] payload, byte[] payload2, byte[] payload3, byte[] payload4, int length) {
        this.type = type;
        this.payloadA = type == 1 ? payload : null;
        this.payloadB = payload2;
        this.payloadC = payload3;
        this.payloadD = payload4;
        this.payloadE = type == 3 ? payload : null;
        this.length = length;
    }
}
