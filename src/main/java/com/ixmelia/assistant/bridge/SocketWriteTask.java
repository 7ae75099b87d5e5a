/*
 * A delayed reaction to an RFCOMM socket problem for one device. Mode 0 hands the session and
 * socket to the bridge's lost-connection handler, and any other mode reports a write failure.
 */
package com.ixmelia.assistant.bridge;

import android.bluetooth.BluetoothSocket;

public final class SocketWriteTask implements Runnable {
    public final int mode;
    public final HuaweiNativeBridge manager;
    public final String address;
    public final DeviceSession connection;
    public final BluetoothSocket socket;

    public SocketWriteTask(HuaweiNativeBridge manager, String address, DeviceSession connection, BluetoothSocket socket, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.address = address;
        this.connection = connection;
        this.socket = socket;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                HuaweiNativeBridge.onRfcommLost(manager, address, connection, socket);
                return;
            }
            default: {
                // The report is skipped when the address now maps to another session or the
                // session has moved to another socket, so a failure from a stale socket does not
                // tear down a newer connection.
                if (manager.sessionsByAddress.get(address) != connection || connection.socket != socket) {
                    return;
                }

                manager.onTransportFailed(address, "Huawei RFCOMM write failed.");
                return;
            }
        }
    }
}
