/*
 * Styles an AlertDialog's window as the dialog is shown: it gets a transparent background and a
 * width of 92% of the display, with its height following its content.
 */
package com.ixmelia.assistant.bridge;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialog onShow listener that resizes the dialog window to fit the screen.
 */
public final class DialogSizeListener implements DialogInterface.OnShowListener {
    public final NativeHuaweiPairingActivity activity;
    public final AlertDialog dialog;

    public DialogSizeListener(NativeHuaweiPairingActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialog2) {
        // Uses the dialog stored at construction, not the DialogInterface argument, which this
        // local name shadows.
        Dialog dialog = this.dialog;
        // If the dialog has no window, nothing is changed.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The width is truncated to whole pixels, so a 1080-pixel-wide display gives (int)
            // 993.6 = 993.
            int width = (int) (this.activity.getResources().getDisplayMetrics().widthPixels * 0.92f);
            // -2 is WRAP_CONTENT, so the height is set by the dialog's content.
            dialog.getWindow().setLayout(width, -2);
        }
    }
}
