package com.ixmelia.assistant.bridge;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * One known watch as the registry keeps it. Immutable: a change is a new instance (see
 * HuaweiNativeBridge.withStatus). Negative counts, battery and memory mean unknown. fingerprints
 * holds the address first, then any other identifiers the watch was seen under.
 */
public final class DeviceInfo {
    public final BluetoothDevice device;
    public final String address;
    public final String name;
    public final String uid;
    public final String serial;
    public final String status;
    public final int batteryLevel;
    public final int memoryMb;
    public final boolean connected;
    public final boolean ready;
    public final boolean connecting;
    public final boolean authRequired;
    public final int appCount;
    public final int watchfaceCount;
    public final List fingerprints;

    public DeviceInfo(BluetoothDevice device, String address, String name, String uid, String serial, String status,
            int batteryLevel, int memoryMb, boolean connected, boolean ready, boolean connecting, boolean authRequired,
            int appCount, int watchfaceCount, List fingerprints) {
        this.device = device;
        this.address = address;
        this.name = name;
        this.uid = uid;
        this.serial = serial;
        this.status = status;
        this.batteryLevel = batteryLevel;
        this.memoryMb = memoryMb;
        this.connected = connected;
        this.ready = ready;
        this.connecting = connecting;
        this.authRequired = authRequired;
        this.appCount = appCount;
        this.watchfaceCount = watchfaceCount;
        this.fingerprints = fingerprints;
    }

    public DeviceInfo withMemoryMb(int memoryMb) {
        return new DeviceInfo(device, address, name, uid, serial, status, batteryLevel, memoryMb, connected, ready,
                connecting, authRequired, appCount, watchfaceCount, fingerprints);
    }

    public DeviceInfo withInstalledCounts(int appCount, int watchfaceCount) {
        return new DeviceInfo(device, address, name, uid, serial, status, batteryLevel, memoryMb, connected, ready,
                connecting, authRequired, appCount, watchfaceCount, fingerprints);
    }
}
