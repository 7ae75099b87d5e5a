/*
 * Runnable that moves WatchFaceDetailActivity between install states by kind: 0 opens device
 * selection, 1 shows transfer complete, 2 resets progress, and any other kind shows a risk
 * confirmation dialog. Kind 1 is what UploadProgressTask queues when a watch-face transfer reaches
 * 100 percent. The dialog's confirm action is itself a kind 0 task, so confirming goes straight to
 * device selection with true.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.widget.TextView;

public final class WatchFaceDetailUiTask implements Runnable {
    public final int kind;
    public final WatchFaceDetailActivity activity;

    public WatchFaceDetailUiTask(WatchFaceDetailActivity watchFaceDetailActivity, int i) {
        this.kind = i;
        this.activity = watchFaceDetailActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        WatchFaceDetailActivity watchFaceDetailActivity = this.activity;
        switch (i) {
            case 0:
                watchFaceDetailActivity.showDeviceSelection(true);
                return;
            case 1:
                TextView textView = watchFaceDetailActivity.installTitleText;
                if (textView != null) {
                    textView.setText("传输完成");
                }
                TextView textView2 = watchFaceDetailActivity.installMessageText;
                if (textView2 != null) {
                    textView2.setText("传输完毕，手表正在安装。");
                }
                RadialUploadProgressView radialUploadProgressView = watchFaceDetailActivity.installProgressView;
                if (radialUploadProgressView != null) {
                    radialUploadProgressView.setProgress(100.0f);
                }
                TextView textView3 = watchFaceDetailActivity.installPercentText;
                if (textView3 != null) {
                    textView3.setText("传输状态");
                }
                // The action button is re-enabled and rewired to a close listener, replacing
                // whatever handler it had during the transfer.
                View button = watchFaceDetailActivity.installActionButton;
                if (button != null) {
                    button.setEnabled(true);
                    watchFaceDetailActivity.installActionButton.setText("关闭");
                    watchFaceDetailActivity.installActionButton.setOnClickListener(new WatchFaceDetailClickListener(watchFaceDetailActivity, 3));
                    return;
                }
                return;
            case 2:
                // Kind 2 needs installProgressView assigned, since it is reset here without a null
                // check.
                watchFaceDetailActivity.installProgressView.setProgress(0.0f);
                TextView textView4 = watchFaceDetailActivity.installPercentText;
                if (textView4 != null) {
                    textView4.setText("传输状态");
                    return;
                }
                return;
            default:
                // Cancel passes no action, so only confirming goes on to device selection.
                watchFaceDetailActivity.showMessageDialog("忽略型号安装风险提示", "该表盘未适配当前手表型号，忽略型号安装可能出现安装失败、显示异常、功能不可用或设备运行异常等问题。\n\n继续安装即表示您已了解并接受上述风险，由此产生的后果自负。是否继续安装？", "确认安装，后果自负", new WatchFaceDetailUiTask(watchFaceDetailActivity, 0), "取消", null);
                return;
        }
    }
}
