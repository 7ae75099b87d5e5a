/*
 * Styles a dialog's window when it appears. The kind decides what dialogTarget holds: an
 * AlertDialog for kind 0 and a WatchFaceDetailActivity for any other kind. A mismatch fails with a
 * ClassCastException.
 */
package com.ixmelia.assistant;

public final class DialogShowListener3 implements android.content.DialogInterface.OnShowListener { public final int showKind; public final Object dialogTarget;
    public DialogShowListener3(int kind, Object obj) { this.showKind = kind; this.dialogTarget = obj; }
    @Override public final void onShow(android.content.DialogInterface dialog) {
            switch (this.showKind) {
                case 0: {
                    android.app.AlertDialog d = (android.app.AlertDialog) this.dialogTarget;
                    // A ColorDrawable of 0 is fully transparent, so only the layout's own
                    // background shows; the null check covers a dialog without a window.
                    if (d.getWindow() != null) { d.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0)); }
                    break;
                }
                default: {
                    WatchFaceDetailActivity activity = (WatchFaceDetailActivity) this.dialogTarget;
                    // Styles the activity's installDialog field, not the dialog handed to onShow.
                    activity.styleDialogWindow(activity.installDialog);
                    break;
                }
            }
        }
    }
