package com.ixmelia.assistant;

import android.widget.Toast;

import java.util.List;

/**
 * The quick install asked for by the launching intent (auto_quick_install_order_id and
 * auto_quick_install_device_id): answers the bound-device list, picks the device with the given
 * id and starts the quick install of the order on it through the watch check.
 */
public final class AutoQuickInstallCallback implements ResultCallback {
    public final int deviceId;
    public final AppDetailActivity activity;
    public final String orderId;

    public AutoQuickInstallCallback(int deviceId, AppDetailActivity activity, String orderId) {
        this.deviceId = deviceId;
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public final void onResult(Object result) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        List<Device> devices = (List<Device>) result;
        if (devices != null) {
            for (Device device : devices) {
                if (device != null && device.getId() == deviceId) {
                    DeviceAppSelection selection = new DeviceAppSelection();
                    selection.device = device;
                    selection.enabled = true;
                    selection.visible = true;
                    activity.checkTargetWatchCapacity(orderId, selection);
                    return;
                }
            }
        }
        Toast.makeText(activity, "未找到目标设备，无法快速安装", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onMessage(String message) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        Toast.makeText(activity, "快速安装失败: " + message, Toast.LENGTH_SHORT).show();
    }
}
