/*
 * Keeps one queued command as immutable fields set only by the constructor: the service and
 * command bytes, their TLV body, and flags and optional data that decide how the command is sent.
 */
package com.ixmelia.assistant.bridge;

/**
 * A management command waiting in the per-address queue. The short form awaits a response and
 * carries no operation.
 */
public final class PendingCommand {
    public final byte serviceId;
    public final byte commandId;
    public final TlvList tlv;
    public final boolean encrypted;
    public final boolean awaitsResponse;
    public final boolean allowDuplicate;
    public final ValueTriple operation;
    public final boolean bypassesUpload;
    public final String packageName;

    public PendingCommand(byte serviceId, byte commandId, TlvList tlv) {
        // Besides the defaults described above, the short form is unencrypted, does not allow
        // duplicates, does not bypass the upload and has no package name.
        this(serviceId, commandId, tlv, false, true, false, null, false, null);
    }

    public PendingCommand(byte serviceId, byte commandId, TlvList tlv, boolean encrypted, boolean awaitsResponse,
            boolean allowDuplicate, ValueTriple operation, boolean bypassesUpload, String packageName) {
        this.serviceId = serviceId;
        this.commandId = commandId;
        this.tlv = tlv;
        this.encrypted = encrypted;
        this.awaitsResponse = awaitsResponse;
        this.allowDuplicate = allowDuplicate;
        this.operation = operation;
        this.bypassesUpload = bypassesUpload;
        this.packageName = packageName;
    }
}
