/*
 * Routes taps on the build screen's buttons to BuildActivity by the type chosen at construction:
 * closing, confirming, downloading, choosing an install method, rebuilding or re-signing, building
 * an update package, or opening the FAQ. Every branch first plays the press animation. Network
 * work is handed to the ApiService executor, with a BuildCallback whose selector tells the
 * activity which result it is receiving.
 */
package com.ixmelia.assistant;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

public final class BuildButtonListener implements View.OnClickListener {
    /**
     * Selects the action in onClick; values 0 to 5 have their own branches and any other value
     * opens the FAQ screen.
     */
    public final int type;
    public final BuildActivity activity;

    public BuildButtonListener(BuildActivity activity, int i) {
        this.type = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                BuildActivity.animatePress(view);
                this.activity.finish();
                return;
            case 1:
                BuildActivity.animatePress(view);
                this.activity.onConfirmBuild();
                return;
            case 2:
                BuildActivity.animatePress(view);
                this.activity.onDownload();
                return;
            case 3:
                BuildActivity.animatePress(view);
                BuildActivity buildActivity = this.activity;
                // The install choice needs an order with a positive app id and a non-null device
                // id; otherwise a toast says the app or device info is missing.
                if (buildActivity.order != null && buildActivity.order.getAppId() > 0 && this.activity.order.getDeviceId() != null) {
                    // The two choices run BuildStatusRunnable with selectors 2 and 3; cancel
                    // passes no action.
                    ui.DialogHelper.show(this.activity, "选择安装方式", "快速安装需要连接目标手表并登录华为账号；普通安装会下载安装包，之后使用调测助手完成安装。", null, true, "快速安装", new BuildStatusRunnable(this.activity, 2), "普通安装", new BuildStatusRunnable(this.activity, 3), "取消", null);
                    return;
                }
                Toast.makeText(this.activity, "订单缺少应用或设备信息，无法安装", Toast.LENGTH_SHORT).show();
                return;
            case 4:
                BuildActivity.animatePress(view);
                BuildActivity buildActivity2 = this.activity;
                // A failed build may be requeued only while retryCount is below 1, so a single
                // rebuild is allowed.
                if ("failed".equals(buildActivity2.currentStatus)) {
                    if (buildActivity2.retryCount >= 1) {
                        Toast.makeText(buildActivity2, "重新构建次数已达上限，请联系管理员处理", Toast.LENGTH_LONG).show();
                    } else {
                        // The button is disabled before queuing, so a second tap cannot send a
                        // duplicate request.
                        buildActivity2.btnRebuild.setEnabled(false);
                        buildActivity2.btnRebuild.setText("重新构建中...");
                        buildActivity2.updateStatus("refresh", "重新构建中...", "正在重新加入构建队列", true);
                        ApiService service = buildActivity2.apiService;
                        String orderId = buildActivity2.orderId;
                        BuildCallback callback = new BuildCallback(buildActivity2, 0);
                        service.executor.execute(new ApiRequestTask(service, callback, orderId, 5));
                    }
                } else if (!"completed".equals(buildActivity2.currentStatus) && !"signed".equals(buildActivity2.currentStatus)) {
                    Toast.makeText(buildActivity2, "当前状态不支持重新构建", Toast.LENGTH_SHORT).show();
                } else if (!"auto".equals(buildActivity2.signingType)) {
                    Toast.makeText(buildActivity2, "手动签名模式不支持重新构建HAP", Toast.LENGTH_SHORT).show();
                } else if (buildActivity2.hapRetryCount >= 2) {
                    Toast.makeText(buildActivity2, "HAP重新签名次数已达上限，请联系管理员处理", Toast.LENGTH_LONG).show();
                } else {
                    buildActivity2.btnRebuild.setEnabled(false);
                    buildActivity2.btnRebuild.setText("重新签名中...");
                    buildActivity2.updateStatus("refresh", "重新签名中...", "正在重新签名HAP包", true);
                    // Progress is shown and 90 is passed to animateProgress while the request
                    // runs; callback selector 4 routes the result back.
                    buildActivity2.layoutProgress.setVisibility(View.VISIBLE);
                    buildActivity2.animateProgress(90);
                    ApiService service2 = buildActivity2.apiService;
                    String orderId2 = buildActivity2.orderId;
                    BuildCallback callback2 = new BuildCallback(buildActivity2, 4);
                    service2.executor.execute(new ApiTaskRunnable(service2, callback2, orderId2, 3));
                }
                return;
            case 5:
                BuildActivity.animatePress(view);
                BuildActivity buildActivity3 = this.activity;
                // Same disable-and-show-progress pattern as re-signing, using task selector 0 and
                // callback selector 6.
                buildActivity3.btnBuildUpdate.setEnabled(false);
                buildActivity3.btnBuildUpdate.setText("构建中...");
                buildActivity3.updateStatus("refresh", "构建更新包中...", "正在构建更新包HAP", true);
                buildActivity3.layoutProgress.setVisibility(View.VISIBLE);
                buildActivity3.animateProgress(90);
                ApiService service3 = buildActivity3.apiService;
                String orderId3 = buildActivity3.orderId;
                BuildCallback callback3 = new BuildCallback(buildActivity3, 6);
                service3.executor.execute(new ApiTaskRunnable(service3, callback3, orderId3, 0));
                return;
            default:
                BuildActivity.animatePress(view);
                Context context = this.activity;
                context.startActivity(new Intent(context, BuildFaqActivity.class));
                return;
        }
    }
}
