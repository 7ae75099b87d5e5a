/*
 * Applies the activity's dialog window styling to its progressDialog when a dialog is shown. Both
 * switch branches do the same thing, so kind does not change behavior. The dialog argument of
 * onShow is not used; progressDialog is styled instead.
 */
package com.ixmelia.assistant;

import android.content.DialogInterface;

/**
 * 对话框显示监听器。
 *
 * 对话框显示时，为 AppDetailActivity 的对话框窗口套用样式。
 */
public final class AppDetailShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final AppDetailActivity activity;

    public AppDetailShowListener(AppDetailActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        switch (kind) {
            case 0: {
                AppDetailActivity local = activity;
                local.styleDialogWindow(local.progressDialog);
                return;
            }
            default: {
                AppDetailActivity local = activity;
                local.styleDialogWindow(local.progressDialog);
                return;
            }
        }
    }
}
