/*
 * Defers one bridge call for a device address, chosen by type. Type 0 retries connect for a device
 * found in the registry. Type 1 sends the next command, then starts any pending upload. Every
 * other type requests the watchface list.
 */
package com.ixmelia.assistant.bridge;

import android.util.Log;

public final class DeferredBridgeAction implements Runnable {
    public final int type;
    public final HuaweiNativeBridge bridge;
    public final String address;

    public DeferredBridgeAction(HuaweiNativeBridge bridge, String address, int type) {
        this.type = type;
        this.bridge = bridge;
        this.address = address;
    }

    @Override
    public void run() {
        switch (this.type) {
            case 0: {
                DeviceRegistry registry = this.bridge.deviceStore;
                String addr = this.address;
                DeviceInfo device = registry.getDevice(addr);
                // An address missing from the registry makes the retry a no-op.
                if (device != null) {
                    try {
                        this.bridge.connect(device);
                    } catch (RuntimeException runtimeException) {
                        Log.w("NativeHuawei", "protocol pairing retry could not start address="
                                + HuaweiNativeBridge.maskAddress(addr), runtimeException);
                    }
                }
                break;
            }
            case 1: {
                String addr = this.address;
                this.bridge.sendNextCommand(addr);
                this.bridge.startPendingUpload(addr);
                break;
            }
            default: {
                this.bridge.requestWatchfaceList(this.address);
                break;
            }
        }
    }
}
