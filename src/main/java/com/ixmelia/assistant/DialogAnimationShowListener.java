/*
 * When the device-management dialog appears, this listener widens the dialog's window and fades
 * its content view in.
 */
package com.ixmelia.assistant;

import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.app.AlertDialog;

public final class DialogAnimationShowListener implements DialogInterface.OnShowListener {
    public final DeviceManageActivity activity; public final AlertDialog dialog; public final View view;
    public DialogAnimationShowListener(DeviceManageActivity activity, AlertDialog dialog, View view) { this.activity = activity; this.dialog = dialog; this.view = view; }
    /**
     * The window gets a transparent background and fresh LayoutParams copied from the current
     * ones. Width becomes 92% of the display width, so 1080 px gives 993 after truncation, and
     * height is -2, which is WRAP_CONTENT. The view starts fully transparent and 18 px low, then
     * eases to rest over 240 ms.
     */
    @Override public final void onShow(DialogInterface dialog) { String iconGlyph = DeviceManageActivity.iconGlyph; Window window = this.dialog.getWindow(); if (window != null) { window.setBackgroundDrawableResource(android.R.color.transparent); WindowManager.LayoutParams attributes = new WindowManager.LayoutParams(); attributes.copyFrom(window.getAttributes()); attributes.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.92f); attributes.height = -2; window.setAttributes(attributes); } View view = this.view; view.setAlpha(0f); view.setTranslationY(18f); view.animate().alpha(1f).translationY(0f).setDuration(240L).setInterpolator(new DecelerateInterpolator()).start(); }
}
