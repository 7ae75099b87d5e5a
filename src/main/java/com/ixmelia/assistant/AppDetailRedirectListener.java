/*
 * A Runnable that applies one UI action to an AppDetailActivity, chosen by the mode fixed at
 * construction. The actions are: reset the quick-download panel, open DeviceManageActivity, reset
 * the install progress ring, show the transfer-finished state, or open the activation-code page.
 * Modes 0 to 3 each have their own branch, and any other value takes the activation-code branch.
 * Every branch except the device-manage jump changes views, which Android allows only on the UI
 * thread, so the runnable must be run there.
 */
package com.ixmelia.assistant;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

public final class AppDetailRedirectListener implements Runnable {

    /**
     * Picks the branch in run: 0 to 3 are specific UI steps, and every other value opens the
     * activation-code page.
     */
    public final int mode;
    public final AppDetailActivity owner;

    public AppDetailRedirectListener(AppDetailActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            // ---- 快速安装下载 UI 重置 ----
            case 0: {
                AppDetailActivity activity = owner;
                if (activity.quickDownloadLayout != null) {
                    activity.quickDownloadLayout.setVisibility(View.VISIBLE);
                }
                if (activity.quickDownloadBar != null) {
                    // The bar is set to indeterminate with progress 0 and the speed text shows
                    // "--", since no transfer figures exist yet at this point.
                    activity.quickDownloadBar.setIndeterminate(true);
                    activity.quickDownloadBar.setProgress(0);
                }
                if (activity.quickDownloadProgressText != null) {
                    activity.quickDownloadProgressText.setText("正在连接服务器...");
                }
                if (activity.quickDownloadSpeedText != null) {
                    activity.quickDownloadSpeedText.setText("--");
                }
                break;
            }

            // ---- 跳转 DeviceManageActivity ----
            case 1: {
                AppDetailActivity activity = owner;
                Intent deviceIntent = new Intent(activity, DeviceManageActivity.class);
                activity.startActivity(deviceIntent);
                break;
            }

            // ---- 安装开始 UI 重置 ----
            case 2: {
                AppDetailActivity activity = owner;
                activity.installProgressRing.setProgress(0f);
                // quickInstallMode picks the label: "0%" in quick mode, otherwise a fixed status
                // text instead of a percentage.
                activity.installProgressPercent.setText(activity.quickInstallMode ? "0%" : "传输状态");
                break;
            }

            // ---- 传输完成 UI ----
            case 3: {
                final AppDetailActivity activity = owner;
                if (activity.installProgressTitle != null) {
                    activity.installProgressTitle.setText("传输完成");
                }
                if (activity.installProgressMessage != null) {
                    // In quick mode the message line is hidden; otherwise it tells the user the
                    // watch is now installing.
                    if (activity.quickInstallMode) {
                        activity.installProgressMessage.setVisibility(View.GONE);
                    } else {
                        activity.installProgressMessage.setText("传输完毕，手表正在安装。");
                    }
                }
                if (activity.installProgressRing != null) {
                    activity.installProgressRing.setProgress(100f);
                }
                if (activity.installProgressPercent != null) {
                    // The label mirrors the reset step: "100%" in quick mode, the fixed status
                    // text otherwise.
                    activity.installProgressPercent.setText(activity.quickInstallMode ? "100%" : "传输状态");
                }
                if (activity.installActionButton != null) {
                    activity.installActionButton.setEnabled(true);
                    activity.installActionButton.setText("返回");
                    // Replaces any earlier listener, so the button's clicks now go to
                    // AppDetailClickListener in mode 5.
                    activity.installActionButton.setOnClickListener(
                            new AppDetailClickListener(activity, 5));
                }
                break;
            }

            // ---- 打开激活码获取页面 ----
            default: {
                AppDetailActivity activity = owner;
                // A null or empty appKey only shows a toast, and nothing is launched.
                if (TextUtils.isEmpty(activity.appKey)) {
                    Toast.makeText(activity, "暂未配置激活码获取页面", Toast.LENGTH_SHORT).show();
                } else {
                    // Uri.parse does not validate the text, so a failure surfaces from
                    // startActivity (for example when no app handles the URI) and is shown here as
                    // a toast.
                    try {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.appKey));
                        activity.startActivity(webIntent);
                    } catch (Exception e) {
                        Toast.makeText(activity, "无法打开激活码获取页面", Toast.LENGTH_SHORT).show();
                    }
                    // The purchase button is re-enabled whether or not the launch succeeded.
                    activity.purchaseButton.setEnabled(true);
                    activity.purchaseButton.setText("使用激活码兑换");
                }
                break;
            }
        }
    }
}
