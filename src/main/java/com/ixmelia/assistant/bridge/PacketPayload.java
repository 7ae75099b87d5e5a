/*
 * Holds a one-byte header together with its body bytes.
 */
package com.ixmelia.assistant.bridge;

public final class PacketPayload {
    public final byte header;
    public final byte[] body;

    public PacketPayload(byte header, byte[] body) {
        this.header = header;
        this.body = body;
    }
}
