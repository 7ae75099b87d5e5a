/*
 * Acts on button taps in the HAP dialogs of HapHandlerActivity, chosen by mode. Mode 0 checks
 * whether the debugging assistant package is installed and, if it is, starts a HapFileCopyTask in
 * the background. If the package is missing, mode 0 opens a second dialog whose buttons are
 * listeners of this same class with modes 2 and 3. Mode 2 opens HelpFeedbackActivity and closes
 * the activity, while modes 1, 3 and any other value just finish it.
 */
package com.ixmelia.assistant;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class HapHandlerDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final HapHandlerActivity activity;

    public HapHandlerDialogListener(HapHandlerActivity hapHandlerActivity, int i) {
        this.mode = i;
        this.activity = hapHandlerActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0: {
                int i = HapHandlerActivity.DEFAULT_VALUE;
                HapHandlerActivity hapHandlerActivity = this.activity;
                try {
                    // getPackageInfo throws NameNotFoundException when the package is absent,
                    // which is what routes control to the install prompt; the returned info itself
                    // is not used.
                    hapHandlerActivity.getPackageManager().getPackageInfo("com.huawei.deveco.assistant", 1);
                    // The copy runs on a new plain thread, so the dialog callback returns at once.
                    Thread task = new Thread(new HapFileCopyTask(hapHandlerActivity, 0));
                    task.start();
                } catch (PackageManager.NameNotFoundException e) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(hapHandlerActivity);
                    builder.setTitle("未安装调测助手");
                    builder.setMessage("检测到您尚未安装调测助手，需要安装后才能安装 HAP 文件到手表。\n\n是否前往下载调测助手？");
                    builder.setPositiveButton("前往下载", new HapHandlerDialogListener(hapHandlerActivity, 2));
                    builder.setNegativeButton("取消", new HapHandlerDialogListener(hapHandlerActivity, 3));
                    builder.show();
                }
                break;
            }
            case 1: {
                this.activity.finish();
                break;
            }
            case 2: {
                HapHandlerActivity hapHandlerActivity = this.activity;
                hapHandlerActivity.getClass();
                Intent intent = new Intent(hapHandlerActivity, HelpFeedbackActivity.class);
                hapHandlerActivity.startActivity(intent);
                hapHandlerActivity.finish();
                break;
            }
            default: {
                this.activity.finish();
                break;
            }
        }
    }
}
