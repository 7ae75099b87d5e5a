package com.ixmelia.assistant;

import android.app.Activity;
import android.text.TextUtils;

import com.ixmelia.assistant.agc.ProfileCallback;

public final class HuaweiLoginCallback implements ProfileCallback, e.b_2 {
    public final AppDetailActivity activity;

    public HuaweiLoginCallback(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object obj) {
        e.a_2 result = (e.a_2) obj;
        int initialState = AppDetailActivity.INITIAL_STATE;
        AppDetailActivity activity = this.activity;
        // Continues the install only for code -1 when an order and a device are still pending.
        // Without a pending order, nothing is reported.
        if (result.a != -1 || TextUtils.isEmpty(activity.pendingOrderId) || activity.pendingDevice == null) {
            if (TextUtils.isEmpty(activity.pendingOrderId)) {
                return;
            }
            activity.reportInstallError("未完成华为账号登录");
            return;
        }
        activity.showQuickInstallProgressDialog();
        activity.setInstallProgress(5, "华为账号登录完成，正在继续");
        activity.startHuaweiAgcInstall(activity.pendingOrderId, activity.pendingDevice);
    }

    @Override // com.ixmelia.assistant.agc.ProfileCallback
    public void onStatus(int i, String str) {
        int initialState = AppDetailActivity.INITIAL_STATE;
        Activity activity = this.activity;
        // Status updates are forwarded to the UI thread before they touch the activity.
        activity.runOnUiThread(new Command(i, 11, activity, str));
    }
}
