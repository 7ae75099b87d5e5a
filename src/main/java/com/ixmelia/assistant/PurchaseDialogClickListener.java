/*
 * Handles the two choices of a dialog about a purchased app. Both branches dismiss the dialog
 * first, then ask AppDetailActivity to show its repair-or-update dialog for the app's order id and
 * the same parent selection.
 */
package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

public final class PurchaseDialogClickListener implements View.OnClickListener {

    public final int caseId;
    public final AppDetailActivity activity;
    public final AlertDialog dialog;
    public final PurchasedApp app;
    public final DeviceAppSelection parent;

    public PurchaseDialogClickListener(AppDetailActivity activity, AlertDialog dialog, PurchasedApp app, DeviceAppSelection parent, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
        this.dialog = dialog;
        this.app = app;
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        int caseId = this.caseId;
        DeviceAppSelection parent = this.parent;
        PurchasedApp app = this.app;
        Dialog dialog = this.dialog;
        AppDetailActivity activity = this.activity;
        switch (caseId) {
            case 0: {
                int initialState = AppDetailActivity.INITIAL_STATE;
                dialog.dismiss();
                // caseId 0 passes true and any other value passes false; this flag is the only
                // difference between the two branches.
                activity.showRepairOrUpdateDialog(app.getOrderId(), parent, true);
                break;
            }
            default: {
                int initialState = AppDetailActivity.INITIAL_STATE;
                dialog.dismiss();
                activity.showRepairOrUpdateDialog(app.getOrderId(), parent, false);
                break;
            }
        }
    }
}
