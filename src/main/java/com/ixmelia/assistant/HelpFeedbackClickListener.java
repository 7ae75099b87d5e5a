/*
 * Handles clicks on the help and feedback screen, with kind choosing the action. Kind 0 closes the
 * activity, 1 opens a web page, 2 starts the helper APK download, and any other kind installs the
 * downloaded APK. The download branch sets the activity's pending flag and hands the transfer to
 * an ApiTaskRunnable on a new thread. The install branch reads helperApkFile from the activity.
 */
package com.ixmelia.assistant;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 点击事件监听器。
 *
 * 处理帮助与反馈页面的返回、打开网址、下载调试助手和安装调试助手。
 *
 * 关键方法
 * - `onClick()`：按 kind 执行对应操作。
 */
public final class HelpFeedbackClickListener implements View.OnClickListener {
    public final int kind;
    public final HelpFeedbackActivity activity;

    public HelpFeedbackClickListener(HelpFeedbackActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int currentKind = kind;
        HelpFeedbackActivity local = activity;
        switch (currentKind) {
            case 0: {
                local.finish();
                return;
            }
            case 1: {
                HelpFeedbackActivity.animatePress(view);
                try {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://portal.example"));
                    local.startActivity(viewIntent);
                    return;
                }
                catch (Exception e) {
                    Toast.makeText(local, "无法打开网址: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            case 2: {
                HelpFeedbackActivity.animatePress(view);
                // pending is set on the UI thread before the download thread starts. A second tap
                // therefore sees it and only shows the toast.
                if (local.pending) {
                    Toast.makeText(local, "正在下载中，请稍候...", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    boolean oldDevice = local.oldDeviceButton.isChecked();
                    // The URL is the API base URL with "/api" removed, plus the APK path for the
                    // chosen device type. replace removes every "/api" in the string, not only a
                    // trailing one.
                    String url = ApiService.getBaseUrl().replace("/api", "") + (oldDevice ? "/uploads/apks/400.apk" : "/uploads/apks/600.apk");
                    String fileName = oldDevice ? "debug_helper_old.apk" : "debug_helper_new.apk";
                    // The UI enters the downloading state before the thread starts: the download
                    // button is disabled, the install button hidden and the progress reset to 0%.
                    local.pending = true;
                    local.downloadHelperButton.setEnabled(false);
                    local.downloadHelperButton.setText("下载中...");
                    local.installHelperButton.setVisibility(View.GONE);
                    local.downloadProgressLayout.setVisibility(View.VISIBLE);
                    local.downloadProgressBar.setProgress(0);
                    local.downloadProgressText.setText("下载中... 0%");
                    // The transfer runs off the UI thread. 17 is the ApiTaskRunnable kind, passed
                    // along with the URL and the local file name.
                    new Thread(new ApiTaskRunnable(local, url, fileName, 17)).start();
                    return;
                }
            }
            default: {
                HelpFeedbackActivity.animatePress(view);
                File apkFile = local.helperApkFile;
                // Installing needs the file to exist. If it is gone, the install button is hidden
                // so the user has to download again.
                if (apkFile != null && apkFile.exists()) {
                    File installFile = local.helperApkFile;
                    Intent installIntent = new Intent("android.intent.action.VIEW");
                    // The file is shared with the installer as a content URI under the app's
                    // FileProvider authority, which is the package name plus ".fileprovider".
                    Uri uri = FileProvider.getUriForFile(local, local.getPackageName() + ".fileprovider", installFile);
                    // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, letting the installer read the
                    // content URI. 268435456 is FLAG_ACTIVITY_NEW_TASK.
                    installIntent.addFlags(1);
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    installIntent.addFlags(268435456);
                    try {
                        local.startActivity(installIntent);
                    }
                    catch (Exception e) {
                        Toast.makeText(local, "安装失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(local, "安装文件不存在，请重新下载", Toast.LENGTH_SHORT).show();
                    local.installHelperButton.setVisibility(View.GONE);
                }
                return;
            }
        }
    }
}
