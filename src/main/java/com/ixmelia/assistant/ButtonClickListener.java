/*
 * Routes clicks from several gadget-screen buttons through one listener class. actionType is fixed
 * when the listener is built and picks the branch, and every branch works on the owning
 * GadgetFragment and its selectedDevice. Type 0 starts pairing. Type 1 ends the current session
 * through the native bridge, or starts pairing when there is nothing to end. Types 2 and 3 open
 * watch content 1 and 2. Any other type asks for a PIN or starts pairing.
 */
package com.ixmelia.assistant;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import app.watch.WatchBridgeDispatcher;
import com.ixmelia.assistant.bridge.AssistantConstants;
import com.ixmelia.assistant.bridge.DeviceInfo;
import com.ixmelia.assistant.bridge.HuaweiNativeBridge;

public final class ButtonClickListener implements View.OnClickListener {
    /**
     * Set once by whoever builds the listener; any value outside 0 to 3 takes the PIN branch.
     */
    public final int actionType;
    public final GadgetFragment owner;

    public ButtonClickListener(GadgetFragment deviceHost, int i) {
        this.actionType = i;
        this.owner = deviceHost;
    }

    @Override
    public final void onClick(View view) {
        int i = this.actionType;
        GadgetFragment deviceHost = this.owner;
        switch (i) {
            case 0:
                deviceHost.startPairing();
                return;
            case 1: {
                DeviceInfo device = deviceHost.selectedDevice;
                // An active or pending connection is torn down; otherwise start pairing
                if (device != null && (device.connected || device.connecting)) {
                    Context context = deviceHost.requireContext();
                    // initBridge runs on every click before getBridge(null) is asked for the
                    // bridge, and it receives the application context rather than the fragment's
                    // own.
                    WatchBridgeDispatcher provider = AssistantConstants.defaultHolder;
                    provider.initBridge(context.getApplicationContext());
                    // selectedDevice is read again after bridge setup; its address feeds the
                    // masked log line, closeSession and the change notice.
                    DeviceInfo current = deviceHost.selectedDevice;
                    HuaweiNativeBridge bridge = provider.getBridge(null);
                    Log.i("NativeHuawei", "disconnect address=" + HuaweiNativeBridge.maskAddress(current.address));
                    String address = current.address;
                    // An empty address or an inactive native connection ends the click
                    // without further changes.
                    if (TextUtils.isEmpty(address)) {
                        Log.w("NativeHuawei", "Missing device address");
                        return;
                    }
                    if (!bridge.closeSession(true, address)) {
                        Log.w("NativeHuawei", "Native Huawei connection is not active");
                        return;
                    }
                    // The device from withStatus, carrying status "Disconnected" and four false
                    // flags, goes into the store before notifyDeviceChanged runs for that address.
                    // The toast and refreshUi that follow then show the disconnecting wording.
                    bridge.deviceStore.addDevice(
                            HuaweiNativeBridge.withStatus(current, "Disconnected", false, false, false, false));
                    bridge.notifyDeviceChanged(address);
                    Toast.makeText(deviceHost.requireContext(),
                            deviceHost.getString(R.string.gadg_disconnecting_from_device, deviceHost.getDeviceName(deviceHost.selectedDevice)),
                            Toast.LENGTH_SHORT).show();
                    deviceHost.refreshUi(
                            deviceHost.getString(R.string.gadg_status_disconnecting, deviceHost.getDeviceName(deviceHost.selectedDevice)));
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
                // Only a selected device flagged authRequired gets the PIN dialog. No selection,
                // or no flag, falls back to pairing. When the host reports it is not added, the
                // click does nothing at all, not even pairing.
                if (device != null && device.authRequired) {
                    // Ask for the pairing PIN while the host is still attached
                    if (deviceHost.isAdded()) {
                        EditText input = new EditText(deviceHost.requireContext());
                        // The number input class brings up a digit keyboard, and setSingleLine
                        // keeps the PIN on one row.
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        input.setSingleLine(true);
                        input.setHint(R.string.gadg_auth_pin_hint);
                        // Side padding is 20dp in pixels, and top and bottom get half of that by
                        // integer division: density 2.75 gives 55 px at the sides and 27 px above
                        // and below.
                        int padding = Math.round(deviceHost.getResources().getDisplayMetrics().density * 20.0F);
                        int halfPadding = padding / 2;
                        input.setPadding(padding, halfPadding, padding, halfPadding);
                        AlertDialog.Builder builder = new AlertDialog.Builder(deviceHost.requireContext());
                        // The dialog texts come from the builder's context, which carries the
                        // dialog theme.
                        Context context = builder.getContext();
                        builder.setTitle(context.getText(R.string.gadg_auth_pin_title));
                        builder.setMessage(context.getText(R.string.gadg_auth_pin_message));
                        builder.setView(input);
                        // Cancel has no listener, so pressing it only closes the dialog.
                        builder.setNegativeButton(context.getText(android.R.string.cancel), null);
                        // The submit handler receives the same EditText and the device captured
                        // when this click happened.
                        PinConfirmListener submitListener = new PinConfirmListener(deviceHost, input, device);
                        builder.setPositiveButton(context.getText(R.string.gadg_auth_pin_submit), submitListener);
                        builder.show();
                    }
                } else {
                    deviceHost.startPairing();
                }
                return;
            }
        }
    }
}
