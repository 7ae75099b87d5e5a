/*
 * Runs one of three deferred UI actions, chosen by the constructor that built it and recorded in
 * kind. The actions are offering install or build options on an app detail screen, finishing a
 * download on the download manager screen, or saving a Huawei ID for a discovered device during
 * pairing. The receiver, the flag and the three slots are untyped, and each branch of run casts
 * them to the types its constructor accepted, so they only make sense together with kind. Nothing
 * changes after construction. run touches views, toasts and dialogs, which Android requires on the
 * main thread.
 */
package com.ixmelia.assistant;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixmelia.assistant.bridge.DiscoveredDevice;
import com.ixmelia.assistant.bridge.NativeHuaweiPairingActivity;

import java.io.File;

import api.HuaweiDeviceStore;

public final class TaskRunnable implements Runnable {

    // Selects which task run() performs; set by the constructor that was used.
    public final int kind;
    /**
     * For kind 0 this is an AppDetailActivity, for kind 1 a DownloadCallback, and for kind 2 a
     * NativeHuaweiPairingActivity.
     */
    public final Object receiver;
    /**
     * For kind 0, true means the install dialog rather than the build dialog. For kind 1 it means
     * the file passed verification. For kind 2 it means the device is selected after saving.
     */
    public final boolean flag;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * For kind 1, first is the downloaded file, and second and third are the expected and actual
     * hashes, either of which may be null.
     */
    public TaskRunnable(DownloadCallback receiver, File first, boolean flag, String second, String third) {
        this.kind = 1;
        this.receiver = receiver;
        this.first = first;
        this.flag = flag;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object third = this.third;
        boolean flag = this.flag;
        Object second = this.second;
        Object first = this.first;
        Object receiver = this.receiver;
        switch (kind) {
            case 0:
                AppDetailActivity appDetailActivity = (AppDetailActivity) receiver;
                DeviceAppSelection authInfo = (DeviceAppSelection) first;
                PurchasedApp purchasedApp = (PurchasedApp) second;
                LocalAppPackage localAppPackage = (LocalAppPackage) third;
                // True opens the install-method dialog with all three values. False opens the
                // build-method dialog with only the order id and the selection.
                if (flag) {
                    appDetailActivity.showInstallMethodDialog(authInfo, purchasedApp, localAppPackage);
                    return;
                } else {
                    appDetailActivity.showBuildMethodDialog(purchasedApp.getOrderId(), authInfo);
                    return;
                }
            case 1:
                DownloadCallback downloadCallback = (DownloadCallback) receiver;
                File file = (File) first;
                String expectedHash = (String) second;
                String actualHash = (String) third;
                // The callback carries the screen, the app id and an optional display name. The
                // success toast falls back to the file name when the display name is null.
                DownloadManagerActivity downloadManagerActivity = (DownloadManagerActivity) downloadCallback.owner;
                String appId = (String) downloadCallback.target;
                String displayName = (String) downloadCallback.holder;
                downloadManagerActivity.progressBar.setIndeterminate(false);
                downloadManagerActivity.progressBar.setProgress(100);
                downloadManagerActivity.speedView.setText("");
                PurchasedAppsCallback sharedHandler;
                // Whether verification passed or failed, the app id is dropped from the shared
                // purchased-apps handler, if the id is known and a handler is registered.
                if (appId != null && (sharedHandler = DownloadFragment.sharedHandler) != null) {
                    sharedHandler.removeApp(appId);
                }
                if (flag) {
                    downloadManagerActivity.statusView.setText("下载完成，文件已验证通过");
                    Toast.makeText(downloadManagerActivity, "下载成功: " + (displayName != null ? displayName : file.getName()) + "\n" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                    return;
                }
                downloadManagerActivity.statusView.setText("下载完成，但文件校验失败，已删除");
                // A file that failed verification is deleted if it is still present.
                if (file.exists()) {
                    file.delete();
                }
                if (expectedHash != null && actualHash != null) {
                    // Each hash is cut to its first 16 characters: a 64-character hash shows 16
                    // characters then "...", while a 10-character hash shows all 10. If either
                    // hash is missing, the shorter message below is shown instead.
                    Toast.makeText(downloadManagerActivity, "下载失败: 文件完整性验证失败\n期望哈希: " + expectedHash.substring(0, Math.min(16, expectedHash.length())) + "...\n实际哈希: " + actualHash.substring(0, Math.min(16, actualHash.length())) + "...", Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(downloadManagerActivity, "下载失败: 文件完整性验证失败", Toast.LENGTH_LONG).show();
                return;
            default:
                NativeHuaweiPairingActivity nativeHuaweiPairingActivity = (NativeHuaweiPairingActivity) receiver;
                DiscoveredDevice discoveredDevice = (DiscoveredDevice) first;
                String huaweiId = (String) second;
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) third;
                HuaweiDeviceStore accountStore = nativeHuaweiPairingActivity.accountStore;
                String address = discoveredDevice.address;
                // There is one preference key per device, built from its normalized address.
                String key = "huawei_account_" + HuaweiDeviceStore.normalizeAddress(address);
                SharedPreferences.Editor editor = ((SharedPreferences) accountStore.target).edit();
                // A null or empty ID removes the stored entry. Anything else is trimmed and saved,
                // so a blank "  " passes this check and is stored as an empty string.
                if (TextUtils.isEmpty(huaweiId)) {
                    editor.remove(key);
                } else {
                    editor.putString(key, huaweiId.trim());
                }
                // apply writes asynchronously, so the log, the dismiss and the re-render below do
                // not wait for disk.
                editor.apply();
                Log.i("NativeHuaweiPair", "Huawei ID saved address=" + address + " name=" + discoveredDevice.displayName + " huaweiIdPresent=" + (!TextUtils.isEmpty(huaweiId)) + " connectAfterSave=" + flag);
                dialog.dismiss();
                // The candidate list is re-rendered after the dialog closes. Only when the flag is
                // set is the device then selected.
                nativeHuaweiPairingActivity.renderCandidates();
                if (flag) {
                    nativeHuaweiPairingActivity.selectCandidate(discoveredDevice);
                    return;
                }
                return;
        }
    }

    /**
     * Constructor for kind 0; the arguments are stored exactly as given.
     */
    public TaskRunnable(AppDetailActivity receiver, boolean flag, DeviceAppSelection first, PurchasedApp second, LocalAppPackage third) {
        this.kind = 0;
        this.receiver = receiver;
        this.flag = flag;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Constructor for kind 2: first is the device, second the entered Huawei ID, and third the
     * dialog to dismiss. The flag makes run select the device after saving.
     */
    public TaskRunnable(NativeHuaweiPairingActivity receiver, DiscoveredDevice first, String second, boolean flag, androidx.appcompat.app.AlertDialog third) {
        this.kind = 2;
        this.receiver = receiver;
        this.first = first;
        this.second = second;
        this.flag = flag;
        this.third = third;
    }
}
