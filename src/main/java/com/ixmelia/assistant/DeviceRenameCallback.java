/*
 * Receives the result of a device edit made from a dialog in DeviceManageActivity. On success,
 * either mode hides the progress bar, dismisses the dialog, shows a toast and calls loadDevices()
 * to refresh the screen. On failure it hides the progress bar and shows the error text, but leaves
 * the dialog open.
 */
package com.ixmelia.assistant;

import android.view.View;

import android.widget.Toast;

public final class DeviceRenameCallback implements ResultCallback {
    /**
     * 0 and every other value differ only in the success toast text; the failure handling is the
     * same.
     */
    public final int mode;
    public final DeviceManageActivity activity;
    public final androidx.appcompat.app.AlertDialog dialog;
    /**
     * The dialog is held so that onResult can dismiss it once the change has gone through.
     */
    public DeviceRenameCallback(DeviceManageActivity deviceManageActivity, androidx.appcompat.app.AlertDialog deviceManageDialog, int i) {
        this.mode = i;
        this.activity = deviceManageActivity;
        this.dialog = deviceManageDialog;
    }

    @Override
    public final void onResult(Object obj) {
        switch (this.mode) {
            case 0:
                Device device = (Device) obj;
                DeviceManageActivity deviceManageActivity = this.activity;
                deviceManageActivity.progressBar.setVisibility(View.GONE);
                this.dialog.dismiss();
                Toast.makeText(deviceManageActivity, "设备名称修改成功", Toast.LENGTH_SHORT).show();
                // The list is refreshed through loadDevices() rather than patched from the
                // returned Device.
                deviceManageActivity.loadDevices();
                return;
            default:
                Device device2 = (Device) obj;
                DeviceManageActivity deviceManageActivity2 = this.activity;
                deviceManageActivity2.progressBar.setVisibility(View.GONE);
                this.dialog.dismiss();
                Toast.makeText(deviceManageActivity2, "设备型号修改成功", Toast.LENGTH_SHORT).show();
                deviceManageActivity2.loadDevices();
                return;
        }
    }

    @Override
    public final void onMessage(String str) {
        switch (this.mode) {
            case 0:
                DeviceManageActivity deviceManageActivity = this.activity;
                deviceManageActivity.progressBar.setVisibility(View.GONE);
                // str is concatenated as given, so a null message shows as "null" after the
                // prefix.
                Toast.makeText(deviceManageActivity, "修改失败: " + str, Toast.LENGTH_SHORT).show();
                return;
            default:
                DeviceManageActivity deviceManageActivity2 = this.activity;
                deviceManageActivity2.progressBar.setVisibility(View.GONE);
                Toast.makeText(deviceManageActivity2, "修改失败: " + str, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
