/*
 * Handles clicks on the package cache screen by kind. Kind 0 closes the activity, 1 asks for
 * confirmation before clearing cached installation packages, and any other kind asks before
 * clearing cached quick-install certificates. Deletion itself is left to ClearCacheListener, whose
 * kind 0 or 1 matches the chosen action. Cancelling either dialog does nothing.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.widget.Toast;

/**
 * 点击事件监听器。
 *
 * 处理缓存管理页面的返回、清理缓存安装包和清理快速安装证书。
 *
 * 关键方法
 * - `onClick()`：按 kind 执行对应操作，清理前弹出确认对话框。
 */
public final class PackageCacheClickListener implements View.OnClickListener {
    public final int kind;
    public final PackageCacheActivity activity;

    public PackageCacheClickListener(PackageCacheActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                int state = PackageCacheActivity.DEFAULT_STATE;
                activity.finish();
                return;
            }
            case 1: {
                int state = PackageCacheActivity.DEFAULT_STATE;
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle("清理缓存安装包");
                builder.setMessage("是否删除全部缓存安装包？");
                builder.setPositiveButton("删除", new ClearCacheListener(activity, 0));
                builder.setNegativeButton("取消", null);
                builder.show();
                return;
            }
            default: {
                // With no cached certificates the dialog is skipped and only a toast is shown. The
                // package branch has no such check and always shows its dialog.
                if (activity.packageCache.getStats().count == 0) {
                    Toast.makeText(activity, "暂无可清理的证书", Toast.LENGTH_SHORT).show();
                } else {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setTitle("清理快速安装证书");
                    builder.setMessage("删除本地缓存的全部 P7B 后，下次快速安装需要重新登录华为账号并创建证书。是否继续？");
                    builder.setPositiveButton("清理", new ClearCacheListener(activity, 1));
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
                return;
            }
        }
    }
}
