/*
 * Handles taps on the watch face detail screen by action code. Codes 0 to 4 close the screen, open
 * an external store page, refresh the theme icon or reset the install state. Code 5 works out how
 * the face is obtained, and any other code shows the publisher's email in a dialog with a copy
 * button.
 */
package com.ixmelia.assistant;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

public final class WatchFaceDetailClickListener implements View.OnClickListener {
    public final int action;
    public final WatchFaceDetailActivity activity;

    public WatchFaceDetailClickListener(WatchFaceDetailActivity watchFaceDetailActivity, int i) {
        this.action = i;
        this.activity = watchFaceDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        WatchFaceDetailActivity watchFaceDetailActivity = this.activity;
        switch (i) {
            case 0:
                watchFaceDetailActivity.finish();
                return;
            case 1:
                try {
                    // A failure to start the browser, for example when no app handles the VIEW
                    // intent, is caught and shown as a toast.
                    watchFaceDetailActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://shop.example/store")));
                    return;
                } catch (Exception unused) {
                    Toast.makeText(watchFaceDetailActivity, "无法打开激活码获取页面", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 2:
                watchFaceDetailActivity.updateThemeIcon();
                return;
            case 3:
                // Codes 3 and 4 both call resetInstallState. Code 4 is the listener that
                // WatchFaceDialogRunnable puts on the install button after a failure.
                watchFaceDetailActivity.resetInstallState();
                return;
            case 4:
                watchFaceDetailActivity.resetInstallState();
                return;
            case 5:
                // The checks run in order. A missing face does nothing, and a missing login token
                // shows a toast. A price of 0 or less, or an earlier purchase, goes straight to
                // device selection; only after that is points redemption or the purchase dialog
                // chosen.
                if (watchFaceDetailActivity.watchFaceInfo != null) {
                    if (TextUtils.isEmpty(watchFaceDetailActivity.appSettings.getToken())) {
                        Toast.makeText(watchFaceDetailActivity, "请先登录后再获取表盘", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (watchFaceDetailActivity.watchFaceInfo.getPrice() <= 0.0d || watchFaceDetailActivity.isPurchased()) {
                        watchFaceDetailActivity.showDeviceSelection(false);
                        return;
                    } else if (watchFaceDetailActivity.watchFaceInfo.isAllowPointsRedeem() && watchFaceDetailActivity.watchFaceInfo.getRedeemPointsCost() > 0) {
                        // Points redemption is used only when it is allowed and its cost is above
                        // 0. The request runs on the loader's executor, and its result goes to
                        // WatchFaceDetailCallback code 2.
                        ApiService loader = watchFaceDetailActivity.loader;
                        WatchFaceDetailCallback callback = new WatchFaceDetailCallback(watchFaceDetailActivity, 2);
                        loader.executor.execute(new ExecutorTask(loader, callback, 9));
                        return;
                    } else {
                        watchFaceDetailActivity.showPurchaseDialog();
                        return;
                    }
                }
                return;
            default:
                WatchFaceInfo watchFaceInfo = watchFaceDetailActivity.watchFaceInfo;
                if (watchFaceInfo != null && !TextUtils.isEmpty(watchFaceInfo.getAuthorEmail())) {
                    String authorEmail = watchFaceDetailActivity.watchFaceInfo.getAuthorEmail();
                    // The copy button runs WatchFaceDialogRunnable action 0 with this email, and
                    // the close button has no action.
                    watchFaceDetailActivity.showMessageDialog("发布者邮箱", authorEmail, "复制", new WatchFaceDialogRunnable(watchFaceDetailActivity, authorEmail, 0), "关闭", null);
                    return;
                }
                Toast.makeText(watchFaceDetailActivity, "暂无发布者邮箱", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
