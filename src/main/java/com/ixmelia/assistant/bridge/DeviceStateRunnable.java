package com.ixmelia.assistant.bridge;

public final class DeviceStateRunnable implements Runnable {
    public final int mode;
    public final HuaweiBridge bridge;
    public final DeviceConnection session;

    public DeviceStateRunnable(HuaweiBridge bridge, DeviceConnection session, int mode) {
        this.mode = mode;
        this.bridge = bridge;
        this.session = session;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                DeviceConnection conn = session;
                // The flag is cleared before draining, under the queue lock, so a write queued
                // during the drain can schedule another drain.
                synchronized (conn.pendingWrites) {
                    conn.drainScheduled = false;
                }
                bridge.drainWriteQueue(conn);
                break;
            }
            default: {
                // Other modes drain without touching drainScheduled.
                bridge.drainWriteQueue(session);
            }
        }
    }
}
