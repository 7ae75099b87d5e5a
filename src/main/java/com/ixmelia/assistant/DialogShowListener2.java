/*
 * Styles an AppDetailActivity dialog's window once it is shown, chosen by an action code. Code 1
 * makes the window background fully transparent and sets its width to 92% of the screen, with
 * wrapped height. Every other code hands the dialog to the activity's styleDialogWindow.
 */
package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {
    public final int action;
    public final AlertDialog dialog;
    public final AppDetailActivity activity;

    public DialogShowListener2(AppDetailActivity appDetailActivity, AlertDialog alertDialog, int i) {
        this.action = i;
        this.activity = appDetailActivity;
        this.dialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int i = this.action;
        AppDetailActivity appDetailActivity = this.activity;
        AlertDialog alertDialog = this.dialog;
        switch (i) {
            case 0:
                // Cases 0 and 2 through default all do the same thing: they delegate to the
                // activity's shared styling.
                appDetailActivity.styleDialogWindow(alertDialog);
                return;
            case 1:
                // The window can be null, and then this step is skipped. For example, on a
                // 1080-pixel-wide screen the width is 1080 × 0.92 = 993.6, truncated to 993. The
                // -2 height is WRAP_CONTENT.
                if (alertDialog.getWindow() != null) {
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    alertDialog.getWindow().setLayout((int) (((float) appDetailActivity.getResources().getDisplayMetrics().widthPixels) * 0.92f), -2);
                }
                return;
            case 2:
                appDetailActivity.styleDialogWindow(alertDialog);
                return;
            case 3:
                appDetailActivity.styleDialogWindow(alertDialog);
                return;
            case 4:
                appDetailActivity.styleDialogWindow(alertDialog);
                return;
            case 5:
                appDetailActivity.styleDialogWindow(alertDialog);
                return;
            default:
                appDetailActivity.styleDialogWindow(alertDialog);
                return;
        }
    }
}
