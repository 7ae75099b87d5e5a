/*
 * Handles a button in one of the app detail dialogs. Each instance holds the dialog, a label and
 * the selected device app, and forwards the label and app to the AppDetailActivity after closing
 * the dialog.
 */
package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.view.View;

/** 对话框操作按钮点击监听器 */
public final class DialogActionClickListener implements View.OnClickListener {
    public final int action;
    public final AppDetailActivity activity;
    public final AlertDialog dialog;
    public final String label;
    public final DeviceAppSelection item;

    public DialogActionClickListener(AppDetailActivity activity,
            AlertDialog dialog, String label, DeviceAppSelection item, int action) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
        this.label = label;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is always dismissed before the activity starts work. Action 0 runs quick
        // install, 1 offers the repair and any other value the one-click update.
        switch (this.action) {
            case 0:
                this.dialog.dismiss();
                // Quick install first goes through the target watch capacity check instead of
                // installing directly.
                this.activity.checkTargetWatchCapacity(this.label, this.item);
                return;
            case 1:
                this.dialog.dismiss();
                // Repair and update call the same dialog method, and only the boolean tells them
                // apart.
                this.activity.showRepairOrUpdateDialog(this.label, this.item, true);
                return;
            default:
                this.dialog.dismiss();
                this.activity.showRepairOrUpdateDialog(this.label, this.item, false);
                return;
        }
    }
}
