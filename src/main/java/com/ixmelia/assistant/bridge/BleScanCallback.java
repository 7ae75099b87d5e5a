/*
 * Forwards each Bluetooth LE scan result to the pairing activity's static onDeviceFound handler,
 * passing the device and its advertised name; a failed scan is only logged as a warning.
 */
package com.ixmelia.assistant.bridge;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

public final class BleScanCallback extends ScanCallback {
    public final NativeHuaweiPairingActivity activity;

    public BleScanCallback(NativeHuaweiPairingActivity nativeAuthActivity) {
        this.activity = nativeAuthActivity;
    }

    @Override
    public final void onScanResult(int i, ScanResult scanResult) {
        BluetoothDevice device = scanResult.getDevice();
        // The scan record can be absent, and then null is passed as the name, so the handler gets
        // only the device.
        String deviceName = scanResult.getScanRecord() != null ? scanResult.getScanRecord().getDeviceName() : null;
        NativeHuaweiPairingActivity nativeAuthActivity = this.activity;
        NativeHuaweiPairingActivity.onDeviceFound(nativeAuthActivity, device, deviceName);
    }

    @Override
    public final void onScanFailed(int i) {
        Log.w("NativeHuaweiPair", "BLE scan failed errorCode=" + i);
    }
}
