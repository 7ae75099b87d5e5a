/*
 * Holds the connection state for one watch link. Which constructor is used decides the transport:
 * a GATT connection with its write characteristic, or an RFCOMM socket. The object also carries
 * handshake flags, keys, counters and a write queue. Fields are public and changed in place by the
 * GATT callback and the bridge, and closed is the only volatile one. On a GATT disconnect,
 * GattCallback removes the session from the bridge's address map and marks it closed while holding
 * the writeQueue lock.
 */
package com.ixmelia.assistant.bridge;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;

import java.util.ArrayDeque;

import transport.RfcommLink;

public final class DeviceSession {
    public final String address;
    /**
     * Null for a session built from an RFCOMM socket. GattCallback compares this field by identity
     * with the BluetoothGatt of each event, so GATT events are ignored for such a session.
     */
    public final BluetoothGatt gatt;
    public final BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Null for GATT sessions. Unlike gatt it is not final, so it can still be assigned after
     * construction.
     */
    public BluetoothSocket socket;
    public RfcommLink rfcomm;
    public SessionKeys hiChain;
    public PendingChunk currentWrite;
    public boolean linkParamsRequested;
    public boolean linkParamsReceived;
    public boolean authRequestSent;
    public boolean authAccepted;
    public boolean bondParamsSent;
    public boolean bondParamsReceived;
    public boolean bondRequestSent;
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
     * Volatile so that a close on one thread is seen by rfcomm threads without locking.
     */
    public volatile boolean closed;
    public boolean handshakeComplete;
    public boolean reconnecting;
    public boolean writeInFlight;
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
    public int sliceSize;
    public int mtu;
    /**
     * Usable bytes per GATT write. On success onMtuChanged sets it to max(20, mtu - 3), so an MTU
     * of 185 gives 182 and an MTU of 23 gives 20.
     */
    public int gattPayloadSize;
    public int commandIndex;
    public int expectedLength;
    public int chunkIndex;
    public int totalChunks;
    public int retryCount;
    public int state;
    public int errorCode;
    public int seqLimit;
    public int sequence;
    /**
     * onCharacteristicWrite reads this under the writeQueue lock and passes it to onWriteComplete
     * as the active write token.
     */
    public int writeGeneration;
    public long startedMillis;
    public long lastActivityMillis;
    public boolean writeDelayScheduled;
    public boolean authenticated;
    public boolean ready;
    public boolean connected;
    public boolean rxLoggingMuted;
    public boolean descriptorWriteSkipped;
    public boolean transactionCrypted;
    public boolean securityNegotiationSent;
    public boolean postAuthStarted;
    public boolean pinRequested;
    public boolean multiDeviceSupported;
    public boolean accountPairingOptimizationSupported;
    public boolean accountCommandSupported;
    public boolean accountJudgmentSupported;
    public boolean accountSwitchSupported;
    public boolean accountRequested;
    public boolean accountReceived;
    public boolean acceptAgreementSupported;
    public boolean acceptAgreementRequested;
    public boolean acceptAgreementReceived;
    public boolean activityTypeSupported;
    public boolean activityTypeRequested;
    public boolean activityTypeReceived;
    public boolean connectStatusSupported;
    public boolean connectStatusRequested;
    public boolean deviceStatusRequested;
    public boolean deviceStatusReceived;
    public boolean expandCapabilitySupported;
    public boolean expandCapabilityRequested;
    public boolean expandCapabilityReceived;
    public boolean reverseCapabilitiesSupported;
    public boolean reverseCapabilitiesRequested;
    public boolean reverseCapabilitiesReceived;
    public boolean settingRelatedSupported;
    public boolean settingRelatedRequested;
    public boolean settingRelatedReceived;
    public boolean setupDeviceStatusRequested;
    public boolean setupDeviceStatusReceived;
    public boolean wearStatusRequested;
    public boolean wearStatusReceived;
    public byte[] authKey;
    public byte[] pinCode;
    public byte[] serverNonce;
    public byte[] expectedAuthResponse;
    public byte[] bondEncryptionKey;
    public byte[] expandCapabilities;
    public byte[] inputBuffer;
    public byte[] sliceBuffer;
    public int protocolVersion;
    public int linkIntervalMs;
    public int authVersion;
    public int deviceSupportType;
    public int authAlgorithm;
    public int authMode;
    public int securityAuthType;
    public int encryptMethod;
    public int bondState;
    public int bondStatus;
    public long encryptionCounter;
    public long nextWriteTimeMs;
    /**
     * Also the lock GattCallback holds while reading writeGeneration, and while clearing writes,
     * disconnected, writeInFlight and currentWrite on disconnect.
     */
    public final ArrayDeque writeQueue;

    /**
     * Builds a GATT-backed session. The socket starts null, and the size defaults set below are
     * shared with the RFCOMM constructor.
     */
    public DeviceSession(String address, BluetoothGatt gatt, BluetoothGattCharacteristic writeCharacteristic) {
        // 20 bytes fits the default ATT MTU of 23 minus its 3-byte header, and onMtuChanged raises
        // gattPayloadSize later. mtu 244 equals a 247 MTU minus that header.
        this.sliceSize = 20;
        this.mtu = 244;
        this.gattPayloadSize = 20;
        this.writeQueue = new ArrayDeque();
        this.address = address;
        this.gatt = gatt;
        this.writeCharacteristic = writeCharacteristic;
        this.socket = null;
    }

    /**
     * Builds an RFCOMM-backed session with the same slice, MTU and payload defaults as the GATT
     * constructor. gatt and writeCharacteristic stay null.
     */
    public DeviceSession(String address, BluetoothSocket socket) {
        this.sliceSize = 20;
        this.mtu = 244;
        this.gattPayloadSize = 20;
        this.writeQueue = new ArrayDeque();
        this.address = address;
        this.gatt = null;
        this.writeCharacteristic = null;
        this.socket = socket;
    }
}
