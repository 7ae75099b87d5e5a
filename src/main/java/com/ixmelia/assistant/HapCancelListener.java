/*
 * Finishes the HapHandlerActivity when its dialog is cancelled, so the activity closes along with
 * the dialog.
 */
package com.ixmelia.assistant;

import android.content.DialogInterface;

public final class HapCancelListener implements DialogInterface.OnCancelListener {
    public final HapHandlerActivity activity;

    public HapCancelListener(HapHandlerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
