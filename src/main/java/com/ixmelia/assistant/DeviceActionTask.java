/*
 * Performs one action on a watch item shown by WatchDeviceContentActivity, selected by an action
 * code. Code 0 asks the shared bridge to make the item the current watchface. Code 1 builds and
 * shows a delete-confirmation dialog, and any other code sends a delete request. The dialog's
 * delete button wraps a new task with code 2, so on the dialog route deletion happens only after
 * the user confirms. Both device paths refresh the activity's content first, stop if the activity
 * has no device, initialize the bridge before calling it, and report the result with a toast.
 */
package com.ixmelia.assistant;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelia.assistant.bridge.AppEntry;
import com.ixmelia.assistant.bridge.AssistantConstants;

import app.watch.WatchBridgeDispatcher;

public final class DeviceActionTask implements Runnable {
    public final int action;
    public final WatchDeviceContentActivity activity;
    public final AppEntry request;

    public DeviceActionTask(WatchDeviceContentActivity activity, AppEntry request,
                            int action) {
        this.action = action;
        this.activity = activity;
        this.request = request;
    }

    @Override
    public final void run() {
        int i = this.action;
        AppEntry appEntry = this.request;
        WatchDeviceContentActivity watchDeviceContentActivity = this.activity;
        // 0: set as current, 1: ask for delete confirmation, otherwise: delete
        switch (i) {
            case 0:
                // The content is refreshed before the device check, so it refreshes even when no
                // device is set.
                watchDeviceContentActivity.refreshContent();
                if (watchDeviceContentActivity.device != null) {
                    try {
                        WatchBridgeDispatcher deviceRegistry = AssistantConstants.defaultHolder;
                        // The shared dispatcher is initialized with the application context before
                        // each call, not with the activity. Any exception from initialization or
                        // activation is caught and shown in a long toast with its message.
                        deviceRegistry.initBridge(watchDeviceContentActivity.getApplicationContext());
                        deviceRegistry.activateWatchface(watchDeviceContentActivity.device, appEntry);
                        Toast.makeText(watchDeviceContentActivity, "已发送设为当前请求",
                                Toast.LENGTH_SHORT).show();
                        return;
                    } catch (Exception e) {
                        Toast.makeText(watchDeviceContentActivity, "设置失败：" + e.getMessage(),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            case 1:
                // The title depends on whether the activity is in watch mode, and the prompt
                // quotes the item's name.
                String deleteTitle = watchDeviceContentActivity.isWatchMode() ? "删除表盘" :
                        "删除应用";
                String deletePrompt = "确定从手表删除“" + appEntry.name + "”？";
                ViewGroup dialogView = watchDeviceContentActivity.createPopupLayout();
                dialogView.addView(watchDeviceContentActivity.createTitleView(deleteTitle));
                TextView dialogBody = watchDeviceContentActivity.createSecondaryText(deletePrompt);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the body spans the dialog width
                // and wraps its height.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
                lp.topMargin = watchDeviceContentActivity.dpToPx(10);
                dialogView.addView(dialogBody, lp);
                LinearLayout buttonRow = new LinearLayout(watchDeviceContentActivity);
                buttonRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(-1,
                        watchDeviceContentActivity.dpToPx(48));
                buttonRowParams.topMargin = watchDeviceContentActivity.dpToPx(18);
                // The dialog is built before the buttons so that both click handlers can capture
                // it.
                final AlertDialog alertDialog =
                        new AlertDialog.Builder(watchDeviceContentActivity)
                        .setView(dialogView).create();
                View tvCancel = watchDeviceContentActivity.createButton(false, "取消");
                View tvDelete = watchDeviceContentActivity.createButton(true, "删除");
                tvCancel.setOnClickListener(v -> {
                    alertDialog.dismiss();
                });
                // Confirming passes the dialog and a follow-up task with action 2 to the listener.
                // That task performs the actual delete.
                tvDelete.setOnClickListener(new DispatchingClickListener(alertDialog,
                        15, new DeviceActionTask(watchDeviceContentActivity, appEntry, 2)));
                // A zero width with weight 1 on each button splits the row evenly. The right
                // button also gets a 12 dp gap from the left one.
                LinearLayout.LayoutParams leftButtonParams = new LinearLayout.LayoutParams(0, -1,
                        1.0f);
                LinearLayout.LayoutParams rightButtonParams = new LinearLayout.LayoutParams(0, -1,
                        1.0f);
                rightButtonParams.leftMargin = watchDeviceContentActivity.dpToPx(12);
                buttonRow.addView(tvCancel, leftButtonParams);
                buttonRow.addView(tvDelete, rightButtonParams);
                dialogView.addView(buttonRow, buttonRowParams);
                // The show listener is registered before show() so that it fires on this first
                // display.
                alertDialog.setOnShowListener(new DialogShowListener3(0, alertDialog));
                alertDialog.show();
                return;
            default:
                // Follows the same steps as action 0 but calls deleteItem. Failures are reported
                // in a long toast.
                watchDeviceContentActivity.refreshContent();
                if (watchDeviceContentActivity.device != null) {
                    try {
                        WatchBridgeDispatcher deviceRegistry2 = AssistantConstants.defaultHolder;
                        deviceRegistry2.initBridge(watchDeviceContentActivity.getApplicationContext());
                        deviceRegistry2.deleteItem(watchDeviceContentActivity.device, appEntry);
                        Toast.makeText(watchDeviceContentActivity, "已发送删除请求",
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e2) {
                        Toast.makeText(watchDeviceContentActivity, "删除失败：" + e2.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                }
        }
    }
}
