package com.ixmelia.assistant.bridge;

/**
 * Moves the post-auth handshake on to its next step when a step's answer does not come in time.
 * Each request method sends only once per session, so running the next step after its answer
 * already did is harmless. kind: 0 wear status, 1 setting related, 2 expand capability, 3 setup
 * device status, 4 account, 5 accept agreements, 6 activity type, 7 reverse capabilities.
 */
public final class HandshakeStepTask implements Runnable {
    public final int kind;
    public final HuaweiNativeBridge bridge;
    public final DeviceSession session;
    public final String address;

    public HandshakeStepTask(HuaweiNativeBridge bridge, DeviceSession session, String address, int kind) {
        this.kind = kind;
        this.bridge = bridge;
        this.session = session;
        this.address = address;
    }

    public HandshakeStepTask(HuaweiNativeBridge bridge, String address, DeviceSession session, int kind) {
        this(bridge, session, address, kind);
    }

    @Override
    public final void run() {
        if (bridge.sessionsByAddress.get(address) != session || session.closed) {
            return;
        }
        switch (kind) {
            case 0:
                bridge.requestConnectStatus(address, session);
                return;
            case 1:
                bridge.requestAcceptAgreements(address, session);
                return;
            case 2:
                bridge.requestAccount(address, session);
                return;
            case 3:
                bridge.requestActivityType(address, session);
                return;
            case 4:
                bridge.requestSettingRelated(address, session);
                return;
            case 5:
                bridge.requestReverseCapabilities(address, session);
                return;
            case 6:
                bridge.requestWearStatus(address, session);
                return;
            default:
                bridge.requestSetupDeviceStatus(address, session);
        }
    }
}
