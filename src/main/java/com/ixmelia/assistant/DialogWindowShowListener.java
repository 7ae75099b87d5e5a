/*
 * Styles a dialog's window when it is shown, either by handing it to LoginActivity or by sizing it
 * directly.
 */
package com.ixmelia.assistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

public final class DialogWindowShowListener implements DialogInterface.OnShowListener {
    public final int kind; public final Activity activity; public final Dialog dialog;
    /**
     * activity and dialog are stored as base types and cast in onShow according to kind, so the
     * objects passed in must match the kind chosen.
     */
    public DialogWindowShowListener(Activity activity, Dialog dialog, int kind) { this.kind = kind; this.activity = activity; this.dialog = dialog; }
    /**
     * Kinds 0 and 1 are identical and need a LoginActivity and an AppCompat AlertDialog. The default kind
     * needs an AlertDialog.
     */
    @Override public final void onShow(DialogInterface dialog) { switch (kind) {
        case 0 -> { LoginActivity loginActivity = (LoginActivity) activity; androidx.appcompat.app.AlertDialog loginDialog = (androidx.appcompat.app.AlertDialog) this.dialog; int defaultState = LoginActivity.DEFAULT_STATE; loginActivity.styleDialogWindow(loginDialog); }
        case 1 -> { LoginActivity loginActivity2 = (LoginActivity) activity; androidx.appcompat.app.AlertDialog loginDialog2 = (androidx.appcompat.app.AlertDialog) this.dialog; int defaultState2 = LoginActivity.DEFAULT_STATE; loginActivity2.styleDialogWindow(loginDialog2); }
        // Uses the framework AlertDialog, not the AppCompat one. A transparent ColorDrawable
        // replaces the window background, the width is 92% of the display width truncated to int,
        // and -2 keeps the height at WRAP_CONTENT.
        default -> { Window window = ((AlertDialog) this.dialog).getWindow(); if (window != null) { window.setBackgroundDrawable(new ColorDrawable(0)); window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.92f), -2); } }
    } }
}
