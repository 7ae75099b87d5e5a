package com.ixmelia.assistant.bridge;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;

import java.util.ArrayDeque;

import transport.RfcommLink;

/**
 * Per-device connection state, built either over GATT or over an RFCOMM socket. The other
 * transport's fields stay null.
 */
public final class DeviceSession {
    public final String address;
    public final BluetoothGatt gatt;
    public final BluetoothGattCharacteristic characteristic;
    public BluetoothSocket socket;
    public RfcommLink writer;
    public SessionKeys sessionKeys;
    public PendingChunk pendingChunk;
    public boolean linkParamsRequested;
    public boolean linkParamsReceived;
    public boolean authRequested;
    public boolean authAccepted;
    public boolean bondParamsRequested;
    public boolean bondParamsReceived;
    public boolean bondRequested;
    public boolean bonded;
    public boolean deviceInfoRequested;
    public boolean deviceInfoReceived;
    public boolean timeSyncSent;
    public boolean productInfoRequested;
    public boolean productInfoReceived;
    public boolean batteryRequested;
    public boolean batteryReceived;
    public boolean capabilitiesRequested;
    public boolean capabilitiesReceived;
    public boolean appListRequested;
    public boolean appListReceived;
    public boolean watchFaceListRequested;
    public boolean watchFaceListReceived;
    public boolean installRequested;
    public boolean installAccepted;
    public boolean uploadStarted;
    public boolean uploadFinished;
    public boolean uploading;
    public boolean syncing;
    public boolean chunked;
    public boolean waitingForTransferAck;
    public boolean nextWithResponse;
    public boolean secureSession;
    public boolean notificationsReady;
    public boolean handshakeStarted;
    /**
     * Volatile so that a close on one thread is seen by writer threads without locking.
     */
    public volatile boolean closed;
    public boolean handshakeComplete;
    public boolean reconnecting;
    public boolean hasDigest;
    public boolean encrypted;
    public boolean disconnected;
    public boolean fileInfoSent;
    public boolean fileHashSent;
    public boolean ackPending;
    public boolean stopRequested;
    public boolean retrying;
    public boolean resultReported;
    public byte[] pendingKey;
    public byte[] extraData;
    public byte[] lastPacket;
    public byte[] responseBuffer;
    public byte[] lastPayload;
    public byte[] authNonce;
    public byte[] bondKey;
    public byte[] secretKey;
    public int mode;
    public int defaultPayloadSize;
    public int maxMtu;
    public int payloadSize;
    public int commandIndex;
    public int expectedLength;
    public int chunkIndex;
    public int totalChunks;
    public int retryCount;
    public int state;
    public int errorCode;
    public int seqLimit;
    public int sequence;
    public int writeToken;
    public long startedMillis;
    public long lastActivityMillis;
    /**
     * Also the lock GattCallback holds while reading writeToken, and while clearing writes,
     * disconnected, hasDigest and pendingChunk on disconnect.
     */
    public final ArrayDeque pendingWrites;

    public DeviceSession(String address, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // 20 bytes fits the default ATT MTU of 23 minus its 3-byte header, and onMtuChanged raises
        // payloadSize later. maxMtu 244 equals a 247 MTU minus that header.
        this.defaultPayloadSize = 20;
        this.maxMtu = 244;
        this.payloadSize = 20;
        this.pendingWrites = new ArrayDeque();
        this.address = address;
        this.gatt = gatt;
        this.characteristic = characteristic;
        this.socket = null;
    }

    public DeviceSession(String address, BluetoothSocket socket) {
        this.defaultPayloadSize = 20;
        this.maxMtu = 244;
        this.payloadSize = 20;
        this.pendingWrites = new ArrayDeque();
        this.address = address;
        this.gatt = null;
        this.characteristic = null;
        this.socket = socket;
    }
}
