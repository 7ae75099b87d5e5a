/*
 * Resumes writing for a session through bridge.writeNext. Mode 0 first clears writeDelayScheduled
 * under the writeQueue lock, which teardown also holds; other modes write directly.
 */
package com.ixmelia.assistant.bridge;

public final class DeviceStateRunnable implements Runnable {
    public final int mode;
    public final HuaweiNativeBridge bridge;
    public final DeviceSession session;

    public DeviceStateRunnable(HuaweiNativeBridge bridge, DeviceSession session, int mode) {
        this.mode = mode;
        this.bridge = bridge;
        this.session = session;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                DeviceSession conn = session;
                synchronized (conn.writeQueue) {
                    conn.writeDelayScheduled = false;
                }
                bridge.writeNext(conn);
                break;
            }
            default: {
                bridge.writeNext(session);
            }
        }
    }
}
