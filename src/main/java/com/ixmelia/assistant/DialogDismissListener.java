/*
 * Click listener that dismisses the AlertDialog it was built with. caseId picks the branch: 0–5
 * read AppDetailActivity.INITIAL_STATE, 6 and 7 read WatchDeviceContentActivity.RESUME_DELAYS_MS,
 * and 8 and every other value read WatchFaceDetailActivity.DEFAULT_STATE. Every branch then
 * dismisses the dialog, so any caseId closes it.
 */
package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {

    /**
     * Branch selector. Values outside 0–8, negatives included, take the default branch.
     */
    public final int caseId;
    public final AlertDialog dialog;

    public DialogDismissListener(AlertDialog dialog, int caseId) {
        this.caseId = caseId;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int state = 0;
        int i = this.caseId;
        Dialog dialog = this.dialog;
        switch (i) {
            case 0:
                state = AppDetailActivity.INITIAL_STATE;
                dialog.dismiss();
                break;
            case 1:
                state = AppDetailActivity.INITIAL_STATE;
                dialog.dismiss();
                break;
            case 2:
                state = AppDetailActivity.INITIAL_STATE;
                dialog.dismiss();
                break;
            case 3:
                state = AppDetailActivity.INITIAL_STATE;
                dialog.dismiss();
                break;
            case 4:
                state = AppDetailActivity.INITIAL_STATE;
                dialog.dismiss();
                break;
            case 5:
                state = AppDetailActivity.INITIAL_STATE;
                dialog.dismiss();
                break;
            // The braces scope each defaults local, so cases 6 and 7 can each declare one.
            case 6:
                {
                    long[] defaults = WatchDeviceContentActivity.RESUME_DELAYS_MS;
                    dialog.dismiss();
                    break;
                }
            case 7:
                {
                    long[] defaults = WatchDeviceContentActivity.RESUME_DELAYS_MS;
                    dialog.dismiss();
                    break;
                }
            case 8:
                state = WatchFaceDetailActivity.DEFAULT_STATE;
                dialog.dismiss();
                break;
            default:
                state = WatchFaceDetailActivity.DEFAULT_STATE;
                dialog.dismiss();
        }
    }
}
