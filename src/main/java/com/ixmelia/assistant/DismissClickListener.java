/*
 * Closes an AlertDialog when a view is clicked. Type codes 0 to 4 first call
 * DeviceManageActivity.animatePress on the clicked view. Code 5 and any other code, negative ones
 * included, only dismiss. The type code is the only thing that varies between branches.
 */
package com.ixmelia.assistant;

import android.view.View;

/**
 * 关闭对话框
 */
public final class DismissClickListener implements View.OnClickListener {
    public final int type;
    public final androidx.appcompat.app.AlertDialog dialog;

    /**
     * The activity argument is not stored; only the dialog and type code are kept. So this
     * constructor builds the same listener as the two-argument one below.
     */
    public DismissClickListener(DeviceManageActivity deviceManageActivity, androidx.appcompat.app.AlertDialog a_2, int i) {
        this.type = i;
        this.dialog = a_2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                DeviceManageActivity.animatePress(view);
                this.dialog.dismiss();
                return;
            case 1:
                DeviceManageActivity.animatePress(view);
                this.dialog.dismiss();
                return;
            case 2:
                DeviceManageActivity.animatePress(view);
                this.dialog.dismiss();
                return;
            case 3:
                DeviceManageActivity.animatePress(view);
                this.dialog.dismiss();
                return;
            case 4:
                DeviceManageActivity.animatePress(view);
                this.dialog.dismiss();
                return;
            // From here on, no press animation runs before the dialog closes.
            case 5:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }

    /**
     * Same state as the three-argument constructor, without the unused activity parameter.
     */
    public DismissClickListener(androidx.appcompat.app.AlertDialog a_3, int i) {
        this.type = i;
        this.dialog = a_3;
    }
}
