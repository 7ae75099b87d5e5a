package com.ixmelia.assistant.bridge;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the dialog it was made for (kind 2, the account dialog's cancel button).
 */
public final class DismissDialogClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final int kind;

    public DismissDialogClickListener(Dialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
