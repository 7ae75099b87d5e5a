package com.ixmelia.assistant.bridge;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/**
 * Saves the typed Huawei account ID for the candidate. When the ID is required (the watch had
 * none), an empty field is refused and a saved ID continues with the connection.
 */
public final class HuaweiIdSubmitClickListener implements View.OnClickListener {
    public final NativeHuaweiPairingActivity activity;
    public final EditText input;
    public final boolean required;
    public final DiscoveredDevice candidate;
    public final AlertDialog dialog;
    public final TextView fetchButton;

    public HuaweiIdSubmitClickListener(NativeHuaweiPairingActivity activity, EditText input, boolean required,
            DiscoveredDevice candidate, AlertDialog dialog, TextView fetchButton) {
        this.activity = activity;
        this.input = input;
        this.required = required;
        this.candidate = candidate;
        this.dialog = dialog;
        this.fetchButton = fetchButton;
    }

    @Override
    public final void onClick(View view) {
        String account = input.getText().toString().trim();
        if (required && account.isEmpty()) {
            Toast.makeText(activity, "请填写华为账号ID", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.accountStore.saveHuaweiAccount(candidate.address, account);
        dialog.dismiss();
        activity.renderCandidates();
        if (required) {
            activity.selectCandidate(candidate);
        }
    }
}
