package com.ixmelia.assistant.bridge;

/**
 * seed is 32 bytes and isoSalt is 16 bytes, allocated per instance. authId, storedKey and pin are
 * kept as the same array references passed in. The peer values and derived keys start as null.
 */
public final class SessionKeys {
    public final byte[] seed = new byte[32];
    public final byte[] isoSalt = new byte[16];
    public final byte operationCode;
    public final long counter;
    public final byte[] authId;
    public byte[] storedKey;
    public byte[] peerIsoSalt;
    public final byte[] pin;
    public byte[] peerAuthId;
    public byte[] sharedKey;
    public byte[] sessionKey;
    public byte[] challenge;

    public SessionKeys(byte b, long l, byte[] authId, byte[] storedKey, byte[] pin) {
        this.operationCode = b;
        this.counter = l;
        this.authId = authId;
        this.storedKey = storedKey;
        this.pin = pin;
    }
}
