/*
 * Runnable with two modes that act on an AppDetailActivity. Mode 0, set by the four-argument
 * constructor, calls startAgcQuickInstall with the stored string and device selection. Mode 1
 * removes stored download packages tied to that order, or to the same app on the same device, and
 * deletes their files. It then saves the package list and calls checkTargetWatchCapacity with the
 * same arguments.
 */
package com.ixmelia.assistant;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public final class AppCleanupTask implements Runnable {
    public final int mode;
    public final AppDetailActivity activity;
    public final String packageName;
    public final DeviceAppSelection deviceHolder;

    public AppCleanupTask(AppDetailActivity appDetailActivity, String str, DeviceAppSelection deviceAppSelection, com.ixmelia.assistant.bridge.DeviceInfo deviceInfo) {
        this.mode = 0;
        this.activity = appDetailActivity;
        this.packageName = str;
        this.deviceHolder = deviceAppSelection;
    }

    public AppCleanupTask(AppDetailActivity appDetailActivity, String str, DeviceAppSelection deviceAppSelection) {
        this.mode = 1;
        this.activity = appDetailActivity;
        this.packageName = str;
        this.deviceHolder = deviceAppSelection;
    }

    @Override
    public final void run() {
        Device device;
        switch (this.mode) {
            case 0:
                AppDetailActivity appDetailActivity = this.activity;
                String str = this.packageName;
                DeviceAppSelection deviceAppSelection = this.deviceHolder;
                appDetailActivity.startAgcQuickInstall(str, deviceAppSelection);
                return;
            default:
                AppDetailActivity appDetailActivity2 = this.activity;
                String str2 = this.packageName;
                DeviceAppSelection deviceAppSelection2 = this.deviceHolder;
                DownloadManager packageStore = appDetailActivity2.packageStore;
                int i2 = appDetailActivity2.appId;
                // This is null when there is no selection or the selection has no device. In that
                // case only the order-id test below can match, so no package is removed on app id
                // alone.
                Integer valueOf = (deviceAppSelection2 == null || (device = deviceAppSelection2.device) == null) ? null : device.getId();
                // Locking packageStore makes the load, filter and save one step for any other code
                // that locks the same store, so no edit can slip in between loadPackages and
                // savePackages.
                synchronized (packageStore) {
                    List<LocalAppPackage> list = packageStore.loadPackages();
                    Iterator<LocalAppPackage> it = list.iterator();
                    while (it.hasNext()) {
                        LocalAppPackage next = it.next();
                        boolean z = true;
                        // Remove packages matching the order or the same app on the same device
                        boolean z2 = (!TextUtils.isEmpty(str2) && TextUtils.equals(str2, next.getOrderId())) || (next.getAppId() == i2 && valueOf != null && next.getDeviceId() != null && valueOf.intValue() == next.getDeviceId().intValue());
                        if (!z2) {
                            z = false;
                        }
                        // For example, with str2 "A1", a package whose order id is A1 is removed.
                        // With str2 empty, a package with this appId and deviceId 7 is removed
                        // only when the selected device id is also 7.
                        if (z) {
                            // The stored file is deleted first, and then the entry is dropped
                            // through the iterator, which avoids a ConcurrentModificationException
                            // on the list.
                            DownloadManager.deleteStaleFile(next.getLocalFile(), null);
                            it.remove();
                        }
                    }
                    // The list is saved even when nothing was removed.
                    packageStore.savePackages(list);
                }
                // This runs after the lock on packageStore is released.
                appDetailActivity2.checkTargetWatchCapacity(str2, deviceAppSelection2);
                return;
        }
    }
}
