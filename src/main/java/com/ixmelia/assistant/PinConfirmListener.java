/*
 * Handles the confirm button of a PIN dialog. An empty PIN only shows a toast. Otherwise the
 * shared bridge is initialized with the application context, the PIN is submitted for the device,
 * and the fragment shows a connecting status. A RuntimeException from the bridge shows its message
 * in a long toast instead.
 */
package com.ixmelia.assistant;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import app.watch.WatchBridgeDispatcher;

import com.ixmelia.assistant.bridge.AssistantConstants;
import com.ixmelia.assistant.bridge.DeviceInfo;

public final class PinConfirmListener implements DialogInterface.OnClickListener {
    public final GadgetFragment owner;
    public final DeviceInfo device;
    public final EditText pinInput;

    public PinConfirmListener(GadgetFragment gadgetFragment, EditText editText, DeviceInfo deviceInfo) {
        this.owner = gadgetFragment;
        this.pinInput = editText;
        this.device = deviceInfo;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DeviceInfo deviceInfo = this.device;
        EditText input = this.pinInput;
        // Null text counts as empty, and trimming makes whitespace-only input such as "  " empty
        // too.
        String pin = input.getText() == null ? "" : input.getText().toString().trim();
        GadgetFragment fragment = this.owner;
        if (TextUtils.isEmpty(pin)) {
            Toast.makeText(fragment.requireContext(), R.string.gadg_auth_pin_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Context context = fragment.requireContext();
            WatchBridgeDispatcher registry = AssistantConstants.defaultHolder;
            // initBridge runs before submitPin on every confirm click.
            registry.initBridge(context.getApplicationContext());
            registry.submitPin(deviceInfo, pin);
            Toast.makeText(fragment.requireContext(), R.string.gadg_auth_pin_sent, Toast.LENGTH_SHORT).show();
            fragment.refreshUi(fragment.getString(R.string.gadg_status_connecting, fragment.getDeviceName(deviceInfo)));
        } catch (RuntimeException e) {
            Toast.makeText(fragment.requireContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
