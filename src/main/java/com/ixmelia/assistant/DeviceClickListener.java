/*
 * Click handler that, for a chosen device, plays the press animation on the tapped view and then
 * asks DeviceManageActivity to show its confirm-add dialog for that device, passing along the
 * dialog this listener was built with.
 */
package com.ixmelia.assistant;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DeviceClickListener implements View.OnClickListener {
    // Selects which of the shared behaviours this instance runs.
    public final int variant;
    public final DeviceManageActivity activity;
    public final ConnectedWatchCandidate device;
    public final AlertDialog dialog;

    public DeviceClickListener(DeviceManageActivity activity, ConnectedWatchCandidate device, AlertDialog dialog, int variant) {
        this.variant = variant;
        this.activity = activity;
        this.device = device;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                // Both cases take the same path: animate the view first, then open the
                // confirmation.
                DeviceManageActivity.animatePress(view);
                this.activity.showConfirmAddDialog(this.device, this.dialog);
                return;
            default:
                DeviceManageActivity.animatePress(view);
                this.activity.showConfirmAddDialog(this.device, this.dialog);
                return;
        }
    }
}
