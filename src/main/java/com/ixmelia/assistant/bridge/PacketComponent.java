package com.ixmelia.assistant.bridge;

/**
 * One received packet: service, command, parsed TLV, the raw body and its slice flag and index.
 */
public final class PacketComponent {
    public final byte serviceId;
    public final byte commandId;
    public final TlvList tlv;
    public final byte[] payload;
    public final byte sliceFlag;
    public final byte sliceIndex;

    public PacketComponent(byte serviceId, byte commandId, TlvList tlv, byte[] payload, byte sliceFlag,
            byte sliceIndex) {
        this.serviceId = serviceId;
        this.commandId = commandId;
        this.tlv = tlv;
        this.payload = payload;
        this.sliceFlag = sliceFlag;
        this.sliceIndex = sliceIndex;
    }
}
