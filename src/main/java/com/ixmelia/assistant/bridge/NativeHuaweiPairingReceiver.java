/*
 * Receives broadcasts for the pairing activity in one of two roles chosen by mode. In mode 0 it
 * waits for a state broadcast about the address being connected and, once the device registry
 * reports that device connected or ready, returns the address as the activity result and finishes;
 * other end states stop the attempt and show the status. Any other mode handles classic Bluetooth
 * events: found devices go to onDeviceFound, and bond changes may add a candidate, re-render the
 * list and advance or reset the pending pairing. Both roles read and clear fields on the shared
 * activity.
 */
package com.ixmelia.assistant.bridge;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.watch.WatchBridgeDispatcher;

public final class NativeHuaweiPairingReceiver extends BroadcastReceiver {
    /**
     * 0 selects the connection-state role; any other value selects the Bluetooth discovery and
     * bond role.
     */
    public final int mode;
    public final NativeHuaweiPairingActivity activity;

    public NativeHuaweiPairingReceiver(NativeHuaweiPairingActivity nativeAuthActivity, int i) {
        this.mode = i;
        this.activity = nativeAuthActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.mode) {
            case 0:
                NativeHuaweiPairingActivity nativeToBean = this.activity;
                // Broadcasts for another address, or broadcasts that arrive when no connection is
                // in progress, are ignored; addresses are compared ignoring case.
                if (nativeToBean.connectingAddress != null && nativeToBean.connectingAddress.equalsIgnoreCase(intent.getStringExtra("device_address"))) {
                    WatchBridgeDispatcher holder = AssistantConstants.defaultHolder;
                    holder.initBridge(nativeToBean.getApplicationContext());
                    DeviceInfo deviceInfo = ((DeviceRegistry) holder.target).getDevice(nativeToBean.connectingAddress);
                    if (deviceInfo != null) {
                        String str = deviceInfo.status;
                        if (deviceInfo.connected || deviceInfo.ready) {
                            String address = nativeToBean.connectingAddress;
                            // Clearing the address before finishing makes any later broadcast for
                            // it fail the check above, so the result is set only once.
                            nativeToBean.connectingAddress = null;
                            Intent intent2 = new Intent();
                            intent2.putExtra("selected_device_address", address);
                            nativeToBean.setResult(Activity.RESULT_OK, intent2);
                            nativeToBean.finish();
                            return;
                        } else if (deviceInfo.connecting || deviceInfo.authRequired || "RFCOMM failed".equals(str)) {
                            return;
                        } else {
                            // Every other state ends the attempt: the address is cleared, the
                            // progress bar is hidden and the registry's status string is shown.
                            nativeToBean.connectingAddress = null;
                            nativeToBean.progressBar.setVisibility(View.GONE);
                            nativeToBean.statusText.setText("连接未完成：" + str);
                            return;
                        }
                    } else {
                        return;
                    }
                }
                return;
            default:
                NativeHuaweiPairingActivity nativeAuthActivity = this.activity;
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    NativeHuaweiPairingActivity.onDeviceFound(nativeAuthActivity, intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE), intent.getStringExtra(BluetoothDevice.EXTRA_NAME));
                    return;
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    Log.i("NativeHuaweiPair", "classic Bluetooth discovery finished candidates=" + nativeAuthActivity.candidates.size());
                    return;
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    // Integer.MIN_VALUE is the fallback bond state, so a broadcast without that
                    // extra matches none of the BOND_* branches below.
                    int i = Integer.MIN_VALUE;
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (bluetoothDevice != null) {
                        int intExtra = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, i);
                        Log.i("NativeHuaweiPair", "bond state changed address=" + bluetoothDevice.getAddress() + " state=" + intExtra);
                        // A device not yet in the candidate map is added when Bluetooth may be
                        // used and isHuaweiCandidate accepts its name; an empty name is replaced
                        // by the address for display.
                        if (nativeAuthActivity.candidates.get(bluetoothDevice.getAddress()) == null && nativeAuthActivity.canUseBluetooth()) {
                            String name = bluetoothDevice.getName();
                            if (NativeHuaweiPairingActivity.isHuaweiCandidate(name)) {
                                nativeAuthActivity.candidates.put(bluetoothDevice.getAddress(), new DiscoveredDevice(bluetoothDevice.getAddress(), TextUtils.isEmpty(name) ? bluetoothDevice.getAddress() : name));
                            }
                        }
                        nativeAuthActivity.renderCandidates();
                        DiscoveredDevice deviceVar = nativeAuthActivity.pendingCandidate;
                        if (deviceVar != null) {
                            String displayName = (deviceVar.displayName);
                            // Only the device chosen for pairing moves the flow on, and its
                            // address is compared ignoring case.
                            if ((deviceVar.address).equalsIgnoreCase(bluetoothDevice.getAddress())) {
                                // After bonding, the pending candidate is cleared and a kind-1
                                // UiCallbackRunnable for it is posted on the activity's handler
                                // with a 1000 ms delay.
                                if (intExtra == BluetoothDevice.BOND_BONDED) {
                                    nativeAuthActivity.pendingCandidate = null;
                                    nativeAuthActivity.statusText.setText("配对成功，正在连接 " + displayName + "...");
                                    nativeAuthActivity.handler.postDelayed(new UiCallbackRunnable(this, 1, deviceVar), 1000L);
                                } else if (intExtra == BluetoothDevice.BOND_NONE) {
                                    // BOND_NONE ends the pairing attempt and hides the progress
                                    // bar so the user can pick a device again.
                                    nativeAuthActivity.pendingCandidate = null;
                                    nativeAuthActivity.progressBar.setVisibility(View.GONE);
                                    nativeAuthActivity.statusText.setText("配对未完成，请点击未配对的手表重试。");
                                } else if (intExtra == BluetoothDevice.BOND_BONDING) {
                                    nativeAuthActivity.statusText.setText("正在配对 " + displayName + "，请在手机和手表上确认...");
                                }
                            }
                        }
                    }
                    return;
                } else {
                    return;
                }
        }
    }
}
