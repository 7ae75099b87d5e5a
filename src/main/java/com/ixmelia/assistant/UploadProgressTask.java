/*
 * Runnable that applies one transfer progress percentage to an install screen, with kind choosing
 * what target is: 0 an AppDetailActivity, 1 a WatchDeviceContentActivity, 2 a
 * WatchFaceDetailActivity during watch-face transfer, and 3 a DownloadCallback whose owner is a
 * WatchFaceDetailActivity during download. At 100 percent or more, kinds 0 to 2 queue their
 * screen's completion step through runOnUiThread. Other kinds do nothing.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.widget.TextView;

public final class UploadProgressTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int percent;

    /**
     * Arguments arrive as percent, kind, target, unlike the field order; swapping the two ints
     * still compiles but routes the update to the wrong branch.
     */
    public UploadProgressTask(int i, int i2, Object obj) {
        this.kind = i2;
        this.target = obj;
        this.percent = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each branch casts target to its own class, so a target of the wrong class throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                AppDetailActivity appDetailActivity = (AppDetailActivity) this.target;
                appDetailActivity.installProgressRing.setProgress(this.percent);
                TextView textView = appDetailActivity.installProgressPercent;
                if (textView != null) {
                    // Outside quick-install mode the centre label shows a fixed status caption
                    // instead of the number.
                    textView.setText(appDetailActivity.quickInstallMode ? this.percent + "%" : "传输状态");
                }
                if (appDetailActivity.quickInstallMode) {
                    // statusMessage is overwritten on every tick in quick-install mode.
                    appDetailActivity.statusMessage = "向手表传输安装包";
                    View view = appDetailActivity.installProgressMessage;
                    if (view != null) {
                        // This hides the detail message in quick-install mode.
                        view.setVisibility(View.GONE);
                    }
                } else {
                    int i = this.percent;
                    // At zero percent the previous message text stays untouched until progress
                    // rises above zero.
                    if (i > 0) {
                        TextView textView2 = appDetailActivity.installProgressMessage;
                        if (textView2 != null) {
                            textView2.setText("正在传输安装包... " + i + "%");
                        }
                    }
                }
                if (this.percent >= 100) {
                    // runOnUiThread runs the listener at once on the main thread and posts it
                    // otherwise; every run at 100 or more triggers it again.
                    appDetailActivity.runOnUiThread(new AppDetailRedirectListener(appDetailActivity, 3));
                    return;
                }
                return;
            case 1:
                WatchDeviceContentActivity watchDeviceContentActivity = (WatchDeviceContentActivity) this.target;
                RadialUploadProgressView radialUploadProgressView = watchDeviceContentActivity.installProgressView;
                if (radialUploadProgressView != null) {
                    radialUploadProgressView.setProgress(this.percent);
                }
                TextView textView3 = watchDeviceContentActivity.installMessageView;
                if (textView3 != null) {
                    int i2 = this.percent;
                    if (i2 > 0) {
                        textView3.setText("正在传输安装包... " + i2 + "%");
                    }
                }
                TextView textView4 = watchDeviceContentActivity.installPercentView;
                if (textView4 != null) {
                    textView4.setText(this.percent + "%");
                }
                if (this.percent >= 100) {
                    watchDeviceContentActivity.runOnUiThread(new UploadProgressTask2(watchDeviceContentActivity, 1));
                    return;
                }
                return;
            case 2:
                WatchFaceDetailActivity watchFaceDetailActivity = (WatchFaceDetailActivity) this.target;
                TextView textView5 = watchFaceDetailActivity.installTitleText;
                // The title changes only while installInProgress is set.
                if (textView5 != null && watchFaceDetailActivity.installInProgress) {
                    textView5.setText("表盘开始传输");
                }
                // installProgressView must already be assigned for this kind, since it is used
                // without a null check.
                watchFaceDetailActivity.installProgressView.setProgress(this.percent);
                TextView textView6 = watchFaceDetailActivity.installPercentText;
                if (textView6 != null) {
                    textView6.setText("传输状态");
                }
                int i3 = this.percent;
                if (i3 > 0) {
                    TextView textView7 = watchFaceDetailActivity.installMessageText;
                    if (textView7 != null) {
                        textView7.setText("正在传输表盘文件... " + i3 + "%");
                    }
                }
                if (this.percent >= 100) {
                    watchFaceDetailActivity.runOnUiThread(new WatchFaceDetailUiTask(watchFaceDetailActivity, 1));
                    return;
                }
                return;
            case 3:
                // Here target is the download callback and its owner supplies the screen;
                // installMessageText must be non-null.
                WatchFaceDetailActivity watchFaceDetailActivity2 = (WatchFaceDetailActivity) ((DownloadCallback) this.target).owner;
                watchFaceDetailActivity2.installMessageText.setText("正在下载表盘文件... " + this.percent + "%");
                return;
            case 4:
                // Library role (an AndroidX widget's position runnable, x2.b_2.h(position)); no app code constructs it.
                return;
            default:
                // Library role (Material SideSheetBehavior's settle runnable, startSettling on the sheet view); no app code constructs it.
                return;
        }
    }
}
