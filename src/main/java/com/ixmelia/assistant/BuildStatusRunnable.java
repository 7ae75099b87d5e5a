/*
 * Applies one result of the build screen's work to a BuildActivity, chosen by action, and runs on
 * the UI thread because it touches views and starts an activity. Actions 0 and 1 re-enable the
 * download button and restore its label before showing a toast. Action 2 opens the app detail
 * screen for automatic quick install, and any other value starts a download.
 */
package com.ixmelia.assistant;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

public final class BuildStatusRunnable implements Runnable {
    public final int action;
    public final BuildActivity activity;

    public BuildStatusRunnable(BuildActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        BuildActivity activity = this.activity;
        switch (this.action) {
            // Action 0 shows its toast for the short duration, while action 1 passes 1, the long
            // duration.
            case 0:
                activity.btnDownload.setEnabled(true);
                activity.btnDownload.setText("\u4e0b\u8f7dHAP\u5b89\u88c5\u5305");
                Toast.makeText(activity, "\u4e0b\u8f7d\u5931\u8d25: \u54cd\u5e94\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
                return;
            case 1:
                activity.btnDownload.setEnabled(true);
                activity.btnDownload.setText("\u4e0b\u8f7dHAP\u5b89\u88c5\u5305");
                Toast.makeText(activity,
                        "\u4e0b\u8f7d\u5b8c\u6210\uff0c\u5b89\u88c5\u5305\u5df2\u4fdd\u5b58\u5230\u5e94\u7528\u6570\u636e\u76ee\u5f55",
                        1).show();
                return;
            case 2: {
                Intent intent = new Intent(activity, AppDetailActivity.class);
                intent.putExtra("app_id", activity.order.getAppId());
                // TextUtils.isEmpty treats null as empty, so a missing or blank order id falls
                // back to the record's getId.
                intent.putExtra("auto_quick_install_order_id",
                        !TextUtils.isEmpty(activity.order.getOrderId()) ? activity.order.getOrderId()
                                : activity.order.getId());
                intent.putExtra("auto_quick_install_device_id", activity.order.getDeviceId());
                activity.startActivity(intent);
                return;
            }
            // Any action other than 0, 1 or 2 is the normal install: the package is downloaded
            // for the debug helper.
            default:
                activity.onDownload();
                return;
        }
    }
}
