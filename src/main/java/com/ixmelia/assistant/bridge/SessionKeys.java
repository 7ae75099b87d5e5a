package com.ixmelia.assistant.bridge;

/**
 * bufferA is 32 bytes and bufferB is 16 bytes, allocated per instance. nonce, keyA and keyB are
 * kept as the same array references passed in. The digests start as null.
 */
public final class SessionKeys {
    public final byte[] bufferA = new byte[32];
    public final byte[] bufferB = new byte[16];
    public final byte kind;
    public final long counter;
    public final byte[] nonce;
    public byte[] keyA;
    public byte[] digestA;
    public final byte[] keyB;
    public byte[] digestB;
    public byte[] digestC;
    public byte[] digestD;
    public byte[] digestE;

    public SessionKeys(byte b, long l, byte[] nOnce, byte[] keyA, byte[] keyB) {
        this.kind = b;
        this.counter = l;
        this.nonce = nOnce;
        this.keyA = keyA;
        this.keyB = keyB;
    }
}
