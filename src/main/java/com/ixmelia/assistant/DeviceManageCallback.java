/*
 * Routes the results of device-management requests back into DeviceManageActivity, with kind
 * picking the request: 1 fills the watch model list, 2 shows the loaded device list, 3 binds a
 * device, 4 sets the default device, and any other kind reports an unbind. onResult handles
 * success and onMessage handles failure with a matching toast. On success, the bind, default and
 * unbind branches hide the progress bar and then call loadDevices, so every change is followed by
 * a fresh device list.
 */
package com.ixmelia.assistant;

import android.view.View;

import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public final class DeviceManageCallback implements ResultCallback {
    public final int kind;
    public final DeviceManageActivity activity;

    public DeviceManageCallback(DeviceManageActivity deviceManageActivity, int i) {
        this.kind = i;
        this.activity = deviceManageActivity;
    }

    private void discardMessage(String str) {}

    @Override // com.ixmelia.assistant.ResultCallback
    public void onMessage(String str) {
        // Every failure branch except kind 1 hides the progress bar; kind 1 fails silently, and
        // modelList keeps its previous contents.
        switch (this.kind) {
            case 1:
                return;
            case 2:
                DeviceManageActivity deviceManageActivity = this.activity;
                deviceManageActivity.progressBar.setVisibility(View.GONE);
                // A failed list load shows the empty layout but leaves the adapter's current items
                // in place.
                deviceManageActivity.emptyLayout.setVisibility(View.VISIBLE);
                Toast.makeText(deviceManageActivity, "加载失败: " + str, Toast.LENGTH_SHORT).show();
                return;
            case 3:
                DeviceManageActivity deviceManageActivity2 = this.activity;
                deviceManageActivity2.progressBar.setVisibility(View.GONE);
                Toast.makeText(deviceManageActivity2, "绑定失败: " + str, Toast.LENGTH_SHORT).show();
                return;
            case 4:
                DeviceManageActivity deviceManageActivity3 = this.activity;
                deviceManageActivity3.progressBar.setVisibility(View.GONE);
                Toast.makeText(deviceManageActivity3, "设置失败: " + str, Toast.LENGTH_SHORT).show();
                return;
            default:
                DeviceManageActivity deviceManageActivity4 = this.activity;
                deviceManageActivity4.progressBar.setVisibility(View.GONE);
                Toast.makeText(deviceManageActivity4, "解绑失败: " + str, Toast.LENGTH_SHORT).show();
                return;
        }
    }

    @Override // com.ixmelia.assistant.ResultCallback
    public void onResult(Object obj) {
        switch (this.kind) {
            case 1:
                List list = (List) obj;
                ArrayList arrayList = this.activity.modelList;
                // A null list keeps the old models, while a non-null one replaces them in place,
                // so any code holding the same modelList reference sees the new contents.
                if (list != null) {
                    arrayList.clear();
                    arrayList.addAll(list);
                    return;
                }
                return;
            case 2:
                List list2 = (List) obj;
                DeviceManageActivity deviceManageActivity = this.activity;
                deviceManageActivity.progressBar.setVisibility(View.GONE);
                // Null and empty results both install a fresh empty list instead of keeping the
                // old items, so a device list that drops to zero clears the screen and shows the
                // empty layout.
                if (list2 == null || list2.isEmpty()) {
                    deviceManageActivity.adapter.items = new ArrayList();
                    deviceManageActivity.adapter.notifyDataSetChanged();
                    deviceManageActivity.emptyLayout.setVisibility(View.VISIBLE);
                    return;
                } else {
                    // The result list itself becomes the adapter's backing list, not a copy, so
                    // later changes to it appear in the adapter after the next notify.
                    deviceManageActivity.adapter.items = list2;
                    deviceManageActivity.adapter.notifyDataSetChanged();
                    deviceManageActivity.emptyLayout.setVisibility(View.GONE);
                    return;
                }
            case 3:
                Device device = (Device) obj;
                DeviceManageActivity deviceManageActivity2 = this.activity;
                deviceManageActivity2.progressBar.setVisibility(View.GONE);
                Toast.makeText(deviceManageActivity2, "设备绑定成功", Toast.LENGTH_SHORT).show();
                // Reloading the whole list is how the newly bound device reaches the screen;
                // nothing is inserted into the adapter here.
                deviceManageActivity2.loadDevices();
                return;
            case 4:
                DeviceManageActivity deviceManageActivity3 = this.activity;
                deviceManageActivity3.progressBar.setVisibility(View.GONE);
                Toast.makeText(deviceManageActivity3, "已设为默认设备", Toast.LENGTH_SHORT).show();
                deviceManageActivity3.loadDevices();
                return;
            default:
                DeviceManageActivity deviceManageActivity4 = this.activity;
                deviceManageActivity4.progressBar.setVisibility(View.GONE);
                Toast.makeText(deviceManageActivity4, "设备已解绑", Toast.LENGTH_SHORT).show();
                deviceManageActivity4.loadDevices();
                return;
        }
    }
}
