/*
 * A BroadcastReceiver bound to a WatchDeviceContentActivity whose mode selects one of two jobs.
 * Mode 0 refreshes the activity's content when a device-changed broadcast names no address or the
 * activity's own deviceAddress. Any other mode turns install broadcasts, both the bridge actions
 * and the GB_ ones, into progress, message, finished and failed updates. Each update is passed to
 * runOnUiThread as an UploadProgressTask, UploadProgressTask2 or WatchInstallRunnable.
 */
package com.ixmelia.assistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public final class WatchDeviceReceiver extends BroadcastReceiver {
    public final int mode;
    public final WatchDeviceContentActivity owner;

    public WatchDeviceReceiver(WatchDeviceContentActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (mode) {
            // ---- 第一个内部 BroadcastReceiver：设备变化刷新 ----
            case 0: {
                WatchDeviceContentActivity activity = owner;
                String action = intent.getAction();
                // Calling equals on the constant copes with a null action; every other action is
                // ignored.
                if ("com.ixmelia.assistant.bridge.ACTION_DEVICE_CHANGED".equals(action)) {
                    String changedAddress = intent.getStringExtra("device_address");
                    // A missing or empty address also triggers a refresh, while a different
                    // address is ignored; an activity on "A" ignores a change for "B".
                    if (TextUtils.isEmpty(changedAddress) || TextUtils.equals(changedAddress, activity.deviceAddress)) {
                        activity.refreshContent();
                    }
                }
                break;
            }

            // ---- 第二个内部 BroadcastReceiver：安装广播处理 ----
            default: {
                WatchDeviceContentActivity activity = owner;
                String action = intent.getAction();
                // A broadcast with no action is dropped before any check.
                if (action == null) return;

                // GB 兼容：设置进度条
                if ("com.ixmelia.assistant.bridge.ACTION_INSTALL_PROGRESS".equals(action)
                        || "GB_Set_Progress_Bar".equals(action)) {
                    if (intent.hasExtra("indeterminate")) {
                        boolean indeterminate = intent.getBooleanExtra("indeterminate", false);
                        if (indeterminate) {
                            if (activity.installProgressView != null) {
                                // runOnUiThread runs the task at once when already on the UI
                                // thread and otherwise posts it; this task is sent only when the
                                // flag is true and the progress view exists.
                                activity.runOnUiThread(new UploadProgressTask2(activity, 2));
                            }
                        }
                    }
                    if (intent.hasExtra("progress")) {
                        int progressValue = intent.getIntExtra("progress", 0);
                        // The value is clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
                        // When both extras are present, both tasks are sent.
                        int safeProgress = Math.max(0, Math.min(100, progressValue));
                        activity.runOnUiThread(new UploadProgressTask(safeProgress, 1, activity));
                    }
                    return;
                }

                // GB 兼容：设置安装消息
                if ("com.ixmelia.assistant.bridge.ACTION_INSTALL_MESSAGE".equals(action)
                        || "GB_Set_Progress_Text".equals(action)
                        || "GB_Set_Info_Text".equals(action)
                        || "GB_Display_Message".equals(action)) {
                    String installMessage = intent.getStringExtra("message");
                    // "message" is preferred, with "text" as the fallback; if both are empty,
                    // nothing is shown.
                    if (TextUtils.isEmpty(installMessage)) {
                        installMessage = intent.getStringExtra("text");
                    }
                    if (!TextUtils.isEmpty(installMessage)) {
                        activity.runOnUiThread(new WatchInstallRunnable(activity, installMessage, 0));
                    }
                    return;
                }

                // GB 兼容：安装完成
                if ("com.ixmelia.assistant.bridge.ACTION_INSTALL_FINISHED".equals(action)
                        || "GB_Set_Finished".equals(action)) {
                    // Finishing reads no extras.
                    activity.runOnUiThread(new UploadProgressTask2(activity, 1));
                    return;
                }

                // 安装失败
                if ("com.ixmelia.assistant.bridge.ACTION_INSTALL_FAILED".equals(action)) {
                    String failMessage = intent.getStringExtra("message");
                    if (TextUtils.isEmpty(failMessage)) {
                        // A failure with no message falls back to a fixed default text.
                        failMessage = "安装失败";
                    }
                    String finalMessage = failMessage;
                    activity.runOnUiThread(new WatchInstallRunnable(activity, finalMessage, 1));
                    return;
                }
                // Actions not matched above are ignored.
                break;
            }
        }
    }
}
