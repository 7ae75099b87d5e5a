package com.ixmelia.assistant;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import i.b_2;
import provider.NativeBridgeProvider;
import com.ixmelia.assistant.bridge.AssistantConstants;
import com.ixmelia.assistant.bridge.DeviceInfo;
import com.ixmelia.assistant.bridge.HuaweiNativeBridge;

/**
 * actionType picks the action. 0 pairs, 1 disconnects or pairs, and 2 and 3 open watch content 1
 * and 2. Any other value asks for a PIN or pairs.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final int actionType;
    public final DeviceHost owner;

    public ButtonClickListener(DeviceHost deviceHost, int i) {
        this.actionType = i;
        this.owner = deviceHost;
    }

    @Override
    public final void onClick(View view) {
        int i = this.actionType;
        DeviceHost deviceHost = this.owner;
        switch (i) {
            case 0:
                deviceHost.startPairing();
                return;
            case 1: {
                DeviceInfo device = deviceHost.selectedDevice;
                // An active or pending connection is torn down; otherwise start pairing
                if (device != null && (device.connected || device.connecting)) {
                    Context context = deviceHost.L();
                    NativeBridgeProvider provider = AssistantConstants.bridgeProvider;
                    provider.attach(context.getApplicationContext());
                    DeviceInfo current = deviceHost.selectedDevice;
                    HuaweiNativeBridge bridge = provider.get(null);
                    // Only a masked form of the address is logged.
                    Log.i("NativeHuawei", "disconnect address=" + HuaweiNativeBridge.maskAddress(current.address));
                    String address = current.address;
                    // An empty address or an inactive native connection throws
                    // UnsupportedOperationException out of onClick instead of returning.
                    if (TextUtils.isEmpty(address)) {
                        throw new UnsupportedOperationException("Missing device address");
                    }
                    if (!bridge.isConnectionActive(true, address)) {
                        throw new UnsupportedOperationException("Native Huawei connection is not active");
                    }
                    // Listeners get a copy of the device with status "Disconnected" before the
                    // connection is released.
                    bridge.stateListener.onDeviceStateChanged(
                            HuaweiNativeBridge.copyWithStatus(current, "Disconnected", false, false, false, false));
                    bridge.releaseConnection(address);
                    Toast.makeText(deviceHost.L(),
                            deviceHost.n(R.string.gadg_disconnecting_from_device, deviceHost.getDeviceName(deviceHost.selectedDevice)),
                            Toast.LENGTH_SHORT).show();
                    deviceHost.setStatusText(
                            deviceHost.n(R.string.gadg_status_disconnecting, deviceHost.getDeviceName(deviceHost.selectedDevice)));
                } else {
                    deviceHost.startPairing();
                }
                return;
            }
            case 2:
                deviceHost.openWatchContent(1);
                return;
            case 3:
                deviceHost.openWatchContent(2);
                return;
            default: {
                DeviceInfo device = deviceHost.selectedDevice;
                if (device != null && device.authRequired) {
                    // Ask for the pairing PIN while the host is still attached
                    if (deviceHost.q()) {
                        EditText input = new EditText(deviceHost.L());
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        input.setSingleLine(true);
                        input.setHint(R.string.gadg_auth_pin_hint);
                        // 20dp is rounded to pixels for the sides, with half of that on top and
                        // bottom. At density 3 this is 60 and 30.
                        int padding = Math.round(deviceHost.l().getDisplayMetrics().density * 20.0F);
                        int halfPadding = padding / 2;
                        input.setPadding(padding, halfPadding, padding, halfPadding);
                        a5.j builder = new a5.j(deviceHost.L());
                        b_2 params = (b_2) builder.b;
                        Context context = params.a;
                        params.d = context.getText(R.string.gadg_auth_pin_title);
                        params.f = context.getText(R.string.gadg_auth_pin_message);
                        params.o = input;
                        params.i = context.getText(android.R.string.cancel);
                        params.j = null;
                        // The listener keeps the device read at click time, not whatever is
                        // selected when the PIN is submitted.
                        PinSubmitListener submitListener = new PinSubmitListener(deviceHost, input, device);
                        params.g = context.getText(R.string.gadg_auth_pin_submit);
                        params.h = submitListener;
                        builder.l();
                    }
                } else {
                    deviceHost.startPairing();
                }
                return;
            }
        }
    }
}
