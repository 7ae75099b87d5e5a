/*
 * Handles button taps from two kinds of dialogs, choosing the behaviour by the mode given at
 * construction. Mode 0 opens the order list's statusFilter string as a VIEW intent, and shows a
 * toast when the string is empty or the intent fails. Any other mode treats the activity as a
 * PostPublishActivity and records the app picked at position which as its related app.
 */
package com.ixmelia.assistant;

import android.view.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

public final class ActionDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final androidx.appcompat.app.AppCompatActivity activity;

    public ActionDialogListener(androidx.appcompat.app.AppCompatActivity baseActivity, int i) {
        this.mode = i;
        this.activity = baseActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0: {
                OrderListActivity orderListActivity = (OrderListActivity) this.activity;
                String str = orderListActivity.statusFilter;
                // A null or empty value skips the intent entirely. Any exception from starting the
                // intent, such as no activity able to handle the URI, ends in a toast instead of a
                // crash.
                if (str != null && !str.isEmpty()) {
                    try {
                        orderListActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(orderListActivity.statusFilter)));
                    } catch (Exception e) {
                        Toast.makeText(orderListActivity, "无法打开捐赠网站", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(orderListActivity, "暂未配置捐赠网站地址", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                PostPublishActivity postPublishActivity = (PostPublishActivity) this.activity;
                // which is the tapped list position and must index into tags; a missing name is
                // shown with a placeholder label.
                AppInfo appInfo = (AppInfo) postPublishActivity.tags.get(which);
                postPublishActivity.relatedAppId = appInfo.getId();
                postPublishActivity.relatedAppView.setText("关联软件：" + (TextUtils.isEmpty(appInfo.getName()) ? "未命名软件" : appInfo.getName()));
                dialog.dismiss();
                break;
            }
        }
    }
}
