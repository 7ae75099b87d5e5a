/*
 * Drives part of AppDetailActivity's install flow. onSuccess passes its string to a RedeemCodeTask
 * for this package, app and selected device, using a HuaweiDeviceStore kind 9 that wraps this
 * object. onResult receives the QuickSignResult, sets the progress to 97 and starts a background
 * thread to download the signed package. onMessage handles errors by kind: kind 0 refreshes the
 * purchase button and toasts the message, and other kinds report an install error.
 */
package com.ixmelia.assistant;

import android.widget.Toast;

public final class QuickSignCallback implements RequestCallback, ResultCallback {
    public final int kind;
    public final AppDetailActivity activity;
    public final String packageName;
    public final DeviceAppSelection downloadHelper;

    public QuickSignCallback(AppDetailActivity appDetailActivity, String str, DeviceAppSelection deviceAppSelection, int kind) {
        this.kind = kind;
        this.activity = appDetailActivity;
        this.packageName = str;
        this.downloadHelper = deviceAppSelection;
    }

    @Override
    public final void onMessage(String str) {
        AppDetailActivity appDetailActivity = this.activity;
        switch (this.kind) {
            case 0: {
                int state = AppDetailActivity.INITIAL_STATE;
                appDetailActivity.updatePurchaseButton();
                Toast.makeText(appDetailActivity, str, Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                int state = AppDetailActivity.INITIAL_STATE;
                appDetailActivity.reportInstallError(str);
                return;
            }
        }
    }

    @Override
    public void onFinish() {
        int state = AppDetailActivity.INITIAL_STATE;
        this.activity.updatePurchaseButton();
    }

    @Override
    public void onResult(Object obj) {
        QuickSignResult quickSignResult = (QuickSignResult) obj;
        int state = AppDetailActivity.INITIAL_STATE;
        AppDetailActivity appDetailActivity = this.activity;
        appDetailActivity.setInstallProgress(97, "签名完成，正在下载应用安装包");
        appDetailActivity.statusMessage = "从服务器下载签名包";
        appDetailActivity.runOnUiThread(new AppDetailRedirectListener(appDetailActivity, 0));
        // The download runs on its own named thread rather than the API executor, and
        // TaskRunnable2 kind 7 receives the package name, the device selection and the sign
        // result.
        new Thread(new TaskRunnable2(appDetailActivity, this.packageName, this.downloadHelper, quickSignResult, 7), "QuickSignedPackageDownload").start();
    }

    @Override
    public void onSuccess(String str) {
        AppDetailActivity appDetailActivity = this.activity;
        ApiService apiService = appDetailActivity.loader;
        int appId = appDetailActivity.appId;
        int deviceId = this.downloadHelper.device.getId();
        api.HuaweiDeviceStore redeemCallback = new api.HuaweiDeviceStore(9, this);
        apiService.executor.execute(new RedeemCodeTask(apiService, redeemCallback, this.packageName, appId, deviceId, str));
    }
}
