/*
 * Carries the outcome of BuildActivity's server requests back into that activity, with caseId
 * choosing which request a callback stands for. onResult casts the payload and updates views,
 * fields and counters. onMessage mostly shows a failure, with three exceptions: case 2 falls back
 * to a ready or auto-started build, case 3 retries through a case-2 request, and case 5 only hides
 * a button. A loaded paid order (case 1) queues a case-2 request and, for auto signing, a case-5
 * one, so one order load fans out into further callbacks. Both methods touch views and show
 * toasts, so they have to be called on the main thread.
 */
package com.ixmelia.assistant;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class BuildCallback implements ResultCallback {

    /**
     * Picks the branch in both onResult and onMessage, so one value pairs a request's success and
     * failure handling. onResult expects an Order for 1, an AppUpdateResponse for 5 and a
     * BuildStatus for every other value; a payload of another type throws ClassCastException.
     */
    public final int caseId;
    public final BuildActivity activity;

    public BuildCallback(BuildActivity activity, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
    }

    @Override
    public final void onMessage(String message) {
        int caseId = this.caseId;
        BuildActivity activity = this.activity;
        switch (caseId) {
            case 0:
                // The rebuild button is re-enabled and relabelled so the user can try again, and
                // the server message is shown in both the status area and a toast.
                activity.btnRebuild.setEnabled(true);
                activity.btnRebuild.setText("重新构建");
                activity.updateStatus("error", "重新构建失败", message, false);
                Toast.makeText(activity, "重新构建失败: " + message, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                activity.updateStatus("error", "加载失败", message, false);
                break;
            case 2:
                // A failed case-2 request is not reported as an error. If autoStart is set and no
                // build has begun, buildStarted is set before onConfirmBuild, so this path cannot
                // start a second build while the flag stays true; the return skips the ready-state
                // UI.
                if (activity.autoStart && !activity.buildStarted) {
                    activity.buildStarted = true;
                    activity.onConfirmBuild();
                    return;
                }
                // Otherwise the screen waits for a manual start, with the start button shown,
                // labelled and enabled; the message is not displayed.
                activity.updateStatus("build", "准备构建", "点击下方按钮开始构建", false);
                activity.btnStartBuild.setVisibility(View.VISIBLE);
                activity.btnStartBuild.setText("开始构建");
                activity.btnStartBuild.setEnabled(true);
                break;
            case 3: {
                // The message is dropped and an ApiRequestTask is queued again with last argument
                // 2 and a case-2 callback, so the retry is handled like the request started after
                // an order loads.
                BuildCallback callback = new BuildCallback(activity, 2);
                ApiService client = activity.apiService;
                client.executor.execute(new ApiRequestTask(client, callback, activity.orderId, 2));
                break;
            }
            case 4:
                activity.btnRebuild.setEnabled(true);
                activity.btnRebuild.setText("重新签名HAP");
                activity.updateStatus("error", "重新签名失败", message, false);
                activity.setStatusBackground("#FEE2E2");
                Toast.makeText(activity, "重新签名失败: " + message, Toast.LENGTH_SHORT).show();
                break;
            case 5:
                // A failed update check only hides the update-package button; no error text or
                // toast appears.
                activity.btnBuildUpdate.setVisibility(View.GONE);
                break;
            // caseId 6 and above covers the update-package build: its button is re-enabled and
            // relabelled for another try, and the error status and background are set.
            default:
                activity.btnBuildUpdate.setEnabled(true);
                activity.btnBuildUpdate.setText("构建更新包");
                activity.updateStatus("error", "构建更新包失败", message, false);
                activity.setStatusBackground("#FEE2E2");
                Toast.makeText(activity, "构建更新包失败: " + message, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public final void onResult(Object result) {
        int caseId = this.caseId;
        BuildActivity activity = this.activity;
        switch (caseId) {
            case 0: {
                BuildStatus status = (BuildStatus) result;
                Toast.makeText(activity, "已重新加入构建队列", Toast.LENGTH_SHORT).show();
                // retryCount is copied from the response before handleStatus runs, so the activity
                // already holds the new count when the status is applied.
                activity.retryCount = status.getRetryCount();
                BuildActivity.handleStatus(activity, status);
                break;
            }

            case 1: {
                Order order = (Order) result;
                activity.order = order;
                activity.tvAppName.setText(order.getAppName() != null ? order.getAppName() : "未知应用");
                String device = "设备: " + (order.getDeviceName() != null ? order.getDeviceName() : "未知");
                String deviceModel = order.getDeviceModel();
                // The model is appended in parentheses only when it is non-empty; a missing device
                // name is shown as unknown.
                if (deviceModel != null && !deviceModel.isEmpty()) {
                    device = device + " (" + deviceModel + ")";
                }
                activity.tvDeviceInfo.setText(device);
                activity.signingType = order.getSigningType();
                // Any signingType other than "auto", null included, is shown as manual signing
                // with the matching tip.
                if ("auto".equals(activity.signingType)) {
                    activity.tvSigningType.setText("自动签名");
                    activity.tvTip.setText("自动签名：下载后可直接安装到手表");
                } else {
                    activity.tvSigningType.setText("手动签名");
                    activity.tvTip.setText("手动签名：前往网站完成构建后，使用调测助手安装");
                }
                String appIcon = order.getAppIcon();
                if (appIcon != null && !appIcon.isEmpty()) {
                    // Relative icon paths are resolved against the base URL
                    if (!appIcon.startsWith("http")) {
                        StringBuilder sb = new StringBuilder();
                        appIcon = util.UrlUtils.join(activity.baseUrl, appIcon, sb);
                    }
                    com.bumptech.glide.Glide.with(activity)
                            .load(appIcon)
                            .placeholder(R.drawable.app_icon_background)
                            .error(R.drawable.app_icon_background)
                            .into(activity.ivIcon);
                }
                String orderNum = order.getOrderId();
                // The displayed id falls back from getOrderId to getId when the first is null or
                // empty, and to "-" when getId is null too; an empty getId is shown as is.
                if (orderNum == null || orderNum.isEmpty()) {
                    orderNum = order.getId();
                }
                TextView textView = activity.tvOrderId;
                if (orderNum == null) {
                    orderNum = "-";
                }
                textView.setText(orderNum);
                double price = order.getEffectivePrice();
                // Any positive effective price shows the list of payment options; zero or a
                // negative value shows the free label.
                activity.tvOrderPrice.setText(price > 0 ? "积分 / 签名券 / 激活码" : "免费");
                String paidAt = order.getPaidAt();
                // Values of at least 16 characters are cut to the minute and the T separator
                // becomes a space, so yyyy-MM-ddTHH:mm:ss turns into yyyy-MM-dd HH:mm. Shorter
                // values are shown unchanged and null shows "-".
                if (paidAt != null && paidAt.length() >= 16) {
                    activity.tvPaidAt.setText(paidAt.substring(0, 16).replace("T", " "));
                } else {
                    activity.tvPaidAt.setText(paidAt != null ? paidAt : "-");
                }
                // Only a "paid" status reveals the build panel and queues follow-up requests; any
                // other status, null included, shows a warning and queues nothing.
                if (!"paid".equals(order.getStatus())) {
                    activity.updateStatus("warning", "订单未激活", "请先完成激活后再进行构建", false);
                } else {
                    activity.buildPanel.setVisibility(View.VISIBLE);
                    ApiService client = activity.apiService;
                    String orderId = activity.orderId;
                    BuildCallback callback = new BuildCallback(activity, 2);
                    // Queues the request with last argument 2 and a case-2 callback; for
                    // auto-signed orders a request with last argument 1 and a case-5 callback
                    // follows on the same executor.
                    client.executor.execute(new ApiRequestTask(client, callback, orderId, 2));
                    if ("auto".equals(order.getSigningType())) {
                        ApiService updateClient = activity.apiService;
                        String updateOrderId = activity.orderId;
                        BuildCallback updateCallback = new BuildCallback(activity, 5);
                        updateClient.executor.execute(new ApiRequestTask(updateClient, updateCallback, updateOrderId, 1));
                    }
                }
                break;
            }

            case 2: {
                BuildStatus status = (BuildStatus) result;
                BuildActivity.handleStatus(activity, status);
                break;
            }

            case 3: {
                BuildStatus status = (BuildStatus) result;
                BuildActivity.handleStatus(activity, status);
                break;
            }

            case 4: {
                BuildStatus status = (BuildStatus) result;
                Toast.makeText(activity, "HAP重新签名成功", Toast.LENGTH_SHORT).show();
                activity.hapRetryCount = status.getHapRetryCount();
                // The signed state is recorded and polling cancelled before the finished UI is
                // drawn.
                activity.currentStatus = "signed";
                activity.cancelPoll();
                activity.animateProgress(100);
                activity.updateStatus("success", "签名完成", "HAP安装包已就绪", false);
                activity.setStatusBackground("#DCFCE7");
                activity.btnDownload.setText("下载HAP安装包");
                activity.btnDownload.setVisibility(View.VISIBLE);
                activity.btnStartBuild.setVisibility(View.GONE);
                // Re-signing is offered again only while the hapRetryCount from the response is
                // below 2: a count of 1 shows the button, and 2 or more hides it.
                if (activity.hapRetryCount < 2) {
                    activity.btnRebuild.setVisibility(View.VISIBLE);
                    activity.btnRebuild.setText("重新签名HAP");
                    activity.btnRebuild.setEnabled(true);
                } else {
                    activity.btnRebuild.setVisibility(View.GONE);
                }
                break;
            }

            case 5: {
                AppUpdateResponse update = (AppUpdateResponse) result;
                // The update button appears only for a non-null response whose hasUpdate flag is
                // true and whose update is non-null; every other case hides it.
                if (update != null && update.isHasUpdate() && update.getUpdate() != null) {
                    activity.btnBuildUpdate.setVisibility(View.VISIBLE);
                } else {
                    activity.btnBuildUpdate.setVisibility(View.GONE);
                }
                break;
            }

            // caseId 6 and above: the update package was built, so polling is cancelled, progress
            // goes to 100, download is offered, and the start, update and rebuild buttons are
            // hidden.
            default: {
                BuildStatus status = (BuildStatus) result;
                Toast.makeText(activity, "更新包构建成功", Toast.LENGTH_SHORT).show();
                activity.currentStatus = "signed";
                activity.cancelPoll();
                activity.animateProgress(100);
                activity.updateStatus("success", "更新包构建完成", "已签名的更新包HAP已就绪", false);
                activity.setStatusBackground("#DCFCE7");
                activity.btnDownload.setText("下载更新包HAP");
                activity.btnDownload.setVisibility(View.VISIBLE);
                activity.btnStartBuild.setVisibility(View.GONE);
                activity.btnBuildUpdate.setVisibility(View.GONE);
                activity.btnRebuild.setVisibility(View.GONE);
                break;
            }
        }
    }
}
