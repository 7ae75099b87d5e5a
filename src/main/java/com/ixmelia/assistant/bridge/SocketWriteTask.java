package com.ixmelia.assistant.bridge;

import android.bluetooth.BluetoothSocket;

/**
 * mode 0 runs the socket handler; any other mode reports a failed write.
 */
public final class SocketWriteTask implements Runnable {
    public final int mode;
    public final HuaweiBridge manager;
    public final String address;
    public final DeviceSession connection;
    public final BluetoothSocket socket;

    public SocketWriteTask(HuaweiBridge manager, String address, DeviceSession connection, BluetoothSocket socket, int mode) {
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
                HuaweiBridge.handleSocket(manager, address, connection, socket);
                return;
            }
            default: {
                // Ignores failures from a replaced session or socket, so a late error cannot tear
                // down a newer connection.
                if (manager.sessionsByAddress.get(address) != connection || connection.socket != socket) {
                    return;
                }

                manager.failTransport(address, "Huawei RFCOMM write failed.");
                return;
            }
        }
    }
}
