/*
 * Applies one of three install-screen updates to a WatchDeviceContentActivity, chosen by mode:
 * refreshing the device, marking the transfer finished, or resetting progress to the preparing
 * state. The finished state clears the installing flag, fills in the title and message, sets
 * progress to 100, and turns the action button into a back button handled by
 * DeviceContentClickListener code 2.
 */
package com.ixmelia.assistant;

public final class UploadProgressTask2 implements Runnable {
    public final int mode;
    public final WatchDeviceContentActivity activity;

    public UploadProgressTask2(WatchDeviceContentActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                activity.refreshDevice();
                return;
            case 1:
                // Each view is checked for null, so a missing view is skipped and the rest of the
                // update still runs.
                activity.installing = false;
                if (activity.installTitleView != null) {
                    activity.installTitleView.setText("传输完成");
                }
                if (activity.installMessageView != null) {
                    activity.installMessageView.setText("传输完毕，手表正在安装。");
                }
                if (activity.installProgressView != null) {
                    activity.installProgressView.setProgress(100.0f);
                }
                if (activity.installActionButton != null) {
                    activity.installActionButton.setEnabled(true);
                    activity.installActionButton.setText("返回");
                    activity.installActionButton.setOnClickListener(
                            new DeviceContentClickListener(activity, 2));
                }
                return;
            default:
                // Progress goes back to 0, and the percent label shows the preparing text until
                // new progress is set.
                activity.installProgressView.setProgress(0.0f);
                if (activity.installPercentView != null) {
                    activity.installPercentView.setText("准备中");
                    return;
                }
                return;
        }
    }
}
