/*
 * Runnable that holds one string and an action code for the watch face detail screen. Action 0
 * copies the string to the clipboard as the publisher email, and action 1 shows it as an install
 * progress message. Any other action puts the install dialog into its failed state, with the
 * string as the reason.
 */
package com.ixmelia.assistant;


import android.content.ClipData;
import android.content.ClipboardManager;
import android.widget.Toast;

public final class WatchFaceDialogRunnable implements Runnable {
    public final int action;
    public final WatchFaceDetailActivity activity;
    public final String text;

    public WatchFaceDialogRunnable(WatchFaceDetailActivity watchFaceDetailActivity, String str, int i) {
        this.action = i;
        this.activity = watchFaceDetailActivity;
        this.text = str;
    }

    @Override
    public final void run() {
        int i = this.action;
        String str = this.text;
        WatchFaceDetailActivity watchFaceDetailActivity = this.activity;
        switch (i) {
            case 0:
                ClipboardManager clipboardManager = (ClipboardManager) watchFaceDetailActivity.getSystemService("clipboard");
                // If the clipboard service is not available, the copy is skipped and no toast is
                // shown.
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("发布者邮箱", str));
                    Toast.makeText(watchFaceDetailActivity, "发布者邮箱已复制", Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            case 1:
                // The title changes to the transfer-started text only while an install is in
                // progress and the title view exists.
                if (watchFaceDetailActivity.installInProgress && watchFaceDetailActivity.installTitleText != null) {
                    watchFaceDetailActivity.installTitleText.setText("表盘开始传输");
                }
                watchFaceDetailActivity.installMessageText.setText(str);
                return;
            default:
                // Each view is null-checked, so the failed state is applied to whichever install
                // views exist.
                if (watchFaceDetailActivity.installTitleText != null) {
                    watchFaceDetailActivity.installTitleText.setText("安装失败");
                }
                if (watchFaceDetailActivity.installMessageText != null) {
                    watchFaceDetailActivity.installMessageText.setText(str);
                }
                if (watchFaceDetailActivity.installProgressView != null) {
                    watchFaceDetailActivity.installProgressView.setProgress(0.0f);
                }
                if (watchFaceDetailActivity.installPercentText != null) {
                    watchFaceDetailActivity.installPercentText.setText("失败");
                }
                if (watchFaceDetailActivity.installActionButton != null) {
                    watchFaceDetailActivity.installActionButton.setEnabled(true);
                    watchFaceDetailActivity.installActionButton.setText("关闭");
                    // The re-enabled button becomes a close button whose listener, action 4, calls
                    // resetInstallState.
                    watchFaceDetailActivity.installActionButton.setOnClickListener(new WatchFaceDetailClickListener(watchFaceDetailActivity, 4));
                }
                // Set last, after the failure is shown, so the screen no longer treats an install
                // as running.
                watchFaceDetailActivity.installInProgress = false;
                return;
        }
    }
}
