/*
 * Resumes a pending Huawei AGC install on AppDetailActivity after the Huawei account login screen
 * returns, and forwards status events from the AGC profile flow to the UI thread.
 */
package com.ixmelia.assistant;

import android.app.Activity;
import android.text.TextUtils;

import com.ixmelia.assistant.agc.ProfileCallback;

public final class HuaweiLoginCallback implements ProfileCallback, androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult> {
    public final AppDetailActivity activity;

    public HuaweiLoginCallback(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(androidx.activity.result.ActivityResult obj) {
        androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) obj;
        int initialState = AppDetailActivity.INITIAL_STATE;
        AppDetailActivity activity = this.activity;
        // -1 is Activity.RESULT_OK. The install continues only when the result is OK and both a
        // pending order id and a pending device exist. Otherwise nothing happens if there is no
        // pending order, and any other failure, such as a cancelled login or a missing device, is
        // reported as an unfinished login.
        if (result.getResultCode() != -1 || TextUtils.isEmpty(activity.pendingOrderId) || activity.pendingDevice == null) {
            if (TextUtils.isEmpty(activity.pendingOrderId)) {
                return;
            }
            activity.reportInstallError("未完成华为账号登录");
            return;
        }
        // The progress dialog is shown and set to 5 percent before the install restarts with the
        // same pending order and device.
        activity.showQuickInstallProgressDialog();
        activity.setInstallProgress(5, "华为账号登录完成，正在继续");
        activity.startHuaweiAgcInstall(activity.pendingOrderId, activity.pendingDevice);
    }

    @Override // com.ixmelia.assistant.agc.ProfileCallback
    public void onStatus(int i, String str) {
        int initialState = AppDetailActivity.INITIAL_STATE;
        Activity activity = this.activity;
        // ApiRequestTask2 type 11 carries the status code and text, and runOnUiThread runs the
        // update on the main thread whichever thread calls onStatus.
        activity.runOnUiThread(new ApiRequestTask2(i, 11, activity, str));
    }
}
