package com.ixmelia.assistant.bridge;

public final class FrameData {
    public final byte[] isoSalt;
    public final byte[] peerAuthId;
    public final byte[] token;
    public final byte[] encAuthToken;
    public final byte[] nonce;
    public final byte step;
    public final int errorCode;

    /**
     * The first payload is kept in isoSalt only for step 1 and in nonce only for step 3. For
     * any other step it is dropped. The remaining arrays are stored as passed.
     */
    public FrameData(byte step, byte[] payload, byte[] payload2, byte[] payload3, byte[] payload4, int errorCode) {
        this.step = step;
        this.isoSalt = step == 1 ? payload : null;
        this.peerAuthId = payload2;
        this.token = payload3;
        this.encAuthToken = payload4;
        this.nonce = step == 3 ? payload : null;
        this.errorCode = errorCode;
    }
}
