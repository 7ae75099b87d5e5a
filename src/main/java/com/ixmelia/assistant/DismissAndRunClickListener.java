/*
 * Closes an alert dialog when a view is clicked and then runs an optional action, with the
 * dismissal always coming before the action.
 */
package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

public final class DismissAndRunClickListener implements View.OnClickListener {
    public final int mode;
    public final AlertDialog dialog;
    /**
     * May be null, in which case a click only closes the dialog.
     */
    public final Runnable onConfirm;

    public DismissAndRunClickListener(AlertDialog alertDialog, Runnable runnable, int i) {
        this.mode = i;
        this.dialog = alertDialog;
        this.onConfirm = runnable;
    }

    @Override
    public void onClick(View view) {
        // Modes 0, 1 and any other value all take the same steps, so the mode passed in does not
        // change what a click does.
        switch (this.mode) {
            case 0: {
                Dialog dialog = this.dialog;
                // The dialog is gone by the time the action runs.
                dialog.dismiss();
                Runnable runnable = this.onConfirm;
                if (runnable != null) {
                    runnable.run();
                }
                break;
            }

            case 1: {
                Dialog dialog2 = this.dialog;
                dialog2.dismiss();
                Runnable runnable2 = this.onConfirm;
                if (runnable2 != null) {
                    runnable2.run();
                }
                break;
            }

            default: {
                Dialog dialog3 = this.dialog;
                dialog3.dismiss();
                Runnable runnable3 = this.onConfirm;
                if (runnable3 != null) {
                    runnable3.run();
                }
                break;
            }
        }
    }
}
