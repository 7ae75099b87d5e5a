/*
 * Applies WatchFaceDetailActivity's dialog styling to a framework AlertDialog when it is shown.
 */
package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class WatchFaceDialogShowListener implements DialogInterface.OnShowListener {
    public final int kind; public final WatchFaceDetailActivity activity; public final AlertDialog dialog;
    public WatchFaceDialogShowListener(WatchFaceDetailActivity activity, AlertDialog dialog, int kind) { this.kind = kind; this.activity = activity; this.dialog = dialog; }
    /**
     * Every kind, including any value other than 0 and 1, does the same thing. It calls
     * styleDialogWindow on the dialog given at construction, not on the DialogInterface passed to
     * onShow.
     */
    @Override public final void onShow(DialogInterface dialog) { switch (kind) {
        case 0 -> { int defaultState = WatchFaceDetailActivity.DEFAULT_STATE; activity.styleDialogWindow(this.dialog); }
        case 1 -> { int defaultState = WatchFaceDetailActivity.DEFAULT_STATE; activity.styleDialogWindow(this.dialog); }
        default -> { int defaultState = WatchFaceDetailActivity.DEFAULT_STATE; activity.styleDialogWindow(this.dialog); }
    } }
}
