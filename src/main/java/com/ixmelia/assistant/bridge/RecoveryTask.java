package com.ixmelia.assistant.bridge;

/**
 * A step of the busy-watch recovery, run only while the recovery is still the current one for the
 * address. kind 0 reconnects (markReady then replays it), 1 and 2 replay the recovered action.
 */
public final class RecoveryTask implements Runnable {
    public final int kind;
    public final HuaweiNativeBridge bridge;
    public final String address;
    public final PendingRequest recovery;

    public RecoveryTask(HuaweiNativeBridge bridge, String address, PendingRequest recovery, int kind) {
        this.kind = kind;
        this.bridge = bridge;
        this.address = address;
        this.recovery = recovery;
    }

    @Override
    public final void run() {
        if (bridge.recoveryActions.get(address) != recovery) {
            return;
        }
        if (kind != 0) {
            bridge.replayRecovery(address, recovery);
            return;
        }
        DeviceInfo info = bridge.deviceStore.getDevice(address);
        if (info == null) {
            bridge.failRecovery(address, recovery, "Unable to reconnect to the watch.");
            return;
        }
        recovery.reconnected = true;
        bridge.closeSession(false, address);
        try {
            bridge.connect(info);
        } catch (UnsupportedOperationException e) {
            bridge.failRecovery(address, recovery, "Unable to reconnect to the watch.");
        }
    }
}
