/*
 * Turns results from asynchronous loader requests into updates on an AppDetailActivity. The mode
 * chosen at construction picks which request the callback answers: 0 is the activation-code page
 * lookup, 1 an install step, 2 the app details, 3 the user's devices, 4 the purchase list, 5 a
 * like toggle, 6 a favorite toggle, and any other value a posted review. onResult handles success
 * and onMessage handles failure text, and both switch on that same mode. Each branch writes fields
 * directly on the activity and then calls its render or refresh methods.
 */
package com.ixmelia.assistant;

import android.view.View;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class AppDetailCallback implements ResultCallback {
    /**
     * Selects the branch in both onResult and onMessage, so one instance serves exactly one
     * request type.
     */
    public final int mode;
    public final AppDetailActivity activity;

    public AppDetailCallback(AppDetailActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    /**
     * Modes 0, 2, 3, 4, 5 and 6 cast obj to the type their request returns, so pairing a mode with
     * the wrong request fails with ClassCastException; mode 1 and the default branch ignore obj.
     */
    @Override // com.ixmelia.assistant.ResultCallback
    public final void onResult(Object obj) {
        String url = null;
        AppDetailActivity appDetailActivity = this.activity;
        switch (this.mode) {
            case 0: {
                SiteConfig config = (SiteConfig) obj;
                // Prefers the activation-code URL and falls back to the donation URL when it is
                // empty; a null config leaves url null, and that null is still stored in appKey.
                if (config != null && !TextUtils.isEmpty(config.getActivationCodeUrl())) {
                    url = config.getActivationCodeUrl();
                } else if (config != null) {
                    url = config.getDonationUrl();
                }
                appDetailActivity.appKey = url;
                // The URL is kept on the activity rather than handed to the confirm listener,
                // which only receives the activity and mode 4; the dialog opens even when no URL
                // was found.
                appDetailActivity.showGlassDialog("获取说明",
                        "你可以前往捐赠页面获取激活码，再返回当前页面继续兑换。",
                        "前往获取激活码", new AppDetailRedirectListener(appDetailActivity, 4), "取消", null);
                return;
            }
            case 1: {
                int state = AppDetailActivity.INITIAL_STATE;
                // Clears the pending order and device together with the install state, so the next
                // install does not reuse them.
                appDetailActivity.resetInstallState();
                appDetailActivity.pendingOrderId = null;
                appDetailActivity.pendingDevice = null;
                appDetailActivity.showGlassDialog("证书准备完成",
                        "证书已安全保存。请前往网页打开该订单，上传本地应用安装包并完成签名安装。",
                        "知道了", null, null, null);
                return;
            }
            case 2: {
                AppInfo info = (AppInfo) obj;
                // Skips all UI work once the activity is finishing or destroyed, since the result
                // can arrive after the screen has gone.
                if (!appDetailActivity.isFinishing() && !appDetailActivity.isDestroyed()) {
                    appDetailActivity.appInfo = info;
                    appDetailActivity.detailsLoaded = true;
                    appDetailActivity.bindAppInfo(info);
                    appDetailActivity.refreshPurchaseState();
                    Intent intent = appDetailActivity.getIntent();
                    // Start the quick install requested by the launching intent only once
                    if (!appDetailActivity.autoQuickInstallStarted && intent != null) {
                        String orderId = intent.getStringExtra("auto_quick_install_order_id");
                        // A missing device extra reads as -1, and both a non-empty order id and a
                        // positive device id are required; for example, order "A1" with device 0
                        // starts nothing.
                        int deviceId = intent.getIntExtra("auto_quick_install_device_id", -1);
                        if (!TextUtils.isEmpty(orderId) && deviceId > 0) {
                            // The flag is set before submitting, so any later run of this branch,
                            // such as a detail reload, does not submit the install again.
                            appDetailActivity.autoQuickInstallStarted = true;
                            appDetailActivity.loader.submitRequest(new AutoQuickInstallCallback(deviceId, appDetailActivity, orderId));
                        }
                    }
                }
                return;
            }
            case 3: {
                List<Device> devices = (List<Device>) obj;
                HashSet<String> tags = appDetailActivity.highlightedDeviceTags;
                if (!appDetailActivity.isFinishing() && !appDetailActivity.isDestroyed()) {
                    // Rebuilds the set from scratch, so devices gone since the last load stop
                    // being highlighted.
                    tags.clear();
                    if (devices != null) {
                        for (Device device : devices) {
                            String model = device != null ? device.getModel() : null;
                            // Model and device code are each trimmed, upper-cased and added
                            // separately, so " ab12 " becomes "AB12"; null or blank values add
                            // nothing, and duplicates collapse in the set.
                            String normalizedModel = model == null ? "" : model.trim().toUpperCase();
                            if (!normalizedModel.isEmpty()) {
                                tags.add(normalizedModel);
                            }
                            String code = device != null ? device.getDeviceCode() : null;
                            String normalizedCode = "";
                            if (code != null) {
                                normalizedCode = code.trim().toUpperCase();
                            }
                            if (!normalizedCode.isEmpty()) {
                                tags.add(normalizedCode);
                            }
                        }
                    }
                    // Tags are re-rendered only when details are already loaded; otherwise the new
                    // set is just stored.
                    AppInfo appInfo = appDetailActivity.appInfo;
                    if (appInfo != null) {
                        appDetailActivity.renderDeviceTags(appInfo.getDevice());
                    }
                }
                return;
            }
            case 4: {
                List<PurchasedApp> apps = (List<PurchasedApp>) obj;
                ArrayList<PurchasedApp> purchases = appDetailActivity.deviceList;
                // Keeps only purchases whose id equals this screen's appId. For apps with ids 3, 7
                // and 7 and an appId of 7, two entries remain and purchased becomes true.
                purchases.clear();
                if (apps != null) {
                    for (PurchasedApp app : apps) {
                        if (app != null && app.getId() == appDetailActivity.appId) {
                            purchases.add(app);
                        }
                    }
                }
                // The flag is set before the purchase and review buttons refresh.
                appDetailActivity.purchased = !purchases.isEmpty();
                appDetailActivity.updatePurchaseButton();
                appDetailActivity.updateReviewButton();
                return;
            }
            case 5: {
                AppInfo info = (AppInfo) obj;
                // Copies only the liked flag and count into the already loaded appInfo, keeping
                // the rest of the details, and then redraws the social buttons.
                appDetailActivity.appInfo.setLiked(info.isLiked());
                appDetailActivity.appInfo.setLikesCount(info.getLikesCount());
                appDetailActivity.bindSocialButtons(appDetailActivity.appInfo);
                return;
            }
            case 6: {
                AppInfo info = (AppInfo) obj;
                // Same as the like branch, but for the favorite flag and count.
                appDetailActivity.appInfo.setFavorited(info.isFavorited());
                appDetailActivity.appInfo.setFavoritesCount(info.getFavoritesCount());
                appDetailActivity.bindSocialButtons(appDetailActivity.appInfo);
                return;
            }
            default: {
                // Any mode above 6 means a review was posted: after the toast, the whole detail
                // page is reloaded so it reflects the new review.
                Toast.makeText(appDetailActivity, "评价已发布", Toast.LENGTH_SHORT).show();
                int state = AppDetailActivity.INITIAL_STATE;
                appDetailActivity.loadAppDetail();
                return;
            }
        }
    }

    /**
     * str is the failure text. Mode 0 ignores it and shows a fixed notice, mode 1 forwards it to
     * reportInstallError, and modes 5, 6 and the default branch toast it as is.
     */
    @Override // com.ixmelia.assistant.ResultCallback
    public final void onMessage(String str) {
        switch (this.mode) {
            case 0:
                Toast.makeText(this.activity, "暂未配置激活码获取页面", Toast.LENGTH_SHORT).show();
                return;
            case 1:
                int i = AppDetailActivity.INITIAL_STATE;
                this.activity.reportInstallError(str);
                return;
            case 2:
                AppDetailActivity appDetailActivity = this.activity;
                if (appDetailActivity.isFinishing() || appDetailActivity.isDestroyed()) {
                    return;
                }
                // Hiding the loading bar so the failure is not shown as a
                // load still in progress.
                appDetailActivity.loadingBar.setVisibility(View.GONE);
                Toast.makeText(appDetailActivity, "加载失败: " + str, Toast.LENGTH_SHORT).show();
                return;
            case 3:
                AppDetailActivity appDetailActivity2 = this.activity;
                if (appDetailActivity2.isFinishing() || appDetailActivity2.isDestroyed()) {
                    return;
                }
                // Clears stale highlights but does not call renderDeviceTags, so tags that were
                // already rendered stay until the next render.
                appDetailActivity2.highlightedDeviceTags.clear();
                return;
            case 4:
                AppDetailActivity appDetailActivity3 = this.activity;
                // Treats a failed purchase lookup as not purchased and refreshes both buttons in
                // the same way as the success path.
                appDetailActivity3.purchased = false;
                appDetailActivity3.deviceList.clear();
                appDetailActivity3.updatePurchaseButton();
                appDetailActivity3.updateReviewButton();
                return;
            case 5:
                Toast.makeText(this.activity, str, Toast.LENGTH_SHORT).show();
                return;
            case 6:
                Toast.makeText(this.activity, str, Toast.LENGTH_SHORT).show();
                return;
            default:
                Toast.makeText(this.activity, str, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
