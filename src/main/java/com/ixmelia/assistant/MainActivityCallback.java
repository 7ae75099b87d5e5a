/*
 * Handles two kinds of results for MainActivity, chosen by mode. Mode 0 takes a SiteConfig at
 * startup. It shows a maintenance dialog, else an announcement dialog, else goes straight on to
 * checkStartupNotices; a failed config load also goes straight on. Any other mode takes a list of
 * purchased apps, drops duplicates and unusable entries, and starts checkAppUpdatesSequentially at
 * index 0 with an empty accumulator. Failures in that mode are ignored.
 */
package com.ixmelia.assistant;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class MainActivityCallback implements ResultCallback {
    public final int mode;
    public final MainActivity activity;
    public MainActivityCallback(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onResult(Object obj) {
        switch (this.mode) {
            case 0:
                SiteConfig config = (SiteConfig) obj;
                MainActivity mainActivity = this.activity;
                // The result can arrive after the activity has started closing; in that case
                // nothing is shown.
                if (mainActivity.isFinishing() || mainActivity.isDestroyed()) {
                    return;
                }
                // Maintenance takes precedence over the announcement and returns without calling
                // checkStartupNotices, so the startup chain stops at this dialog.
                if (config != null && config.isMobileMaintenanceEnabled()) {
                    // An empty maintenance message falls back to a default text; otherwise the
                    // message is shown trimmed.
                    ui.DialogHelper.show(mainActivity, "系统维护中", TextUtils.isEmpty(config.getMobileMaintenanceMessage()) ? "系统正在维护，请稍后再试。" : config.getMobileMaintenanceMessage().trim(), null, false, "退出应用", new MainActivityTask(mainActivity, 4), null, null, null, null);
                    return;
                }
                if (config != null && config.isMobileAnnouncementEnabled() && !TextUtils.isEmpty(config.getMobileAnnouncementContent())) {
                    // The trimmed text is what gets hashed, so a change only in surrounding
                    // whitespace still counts as already read.
                    String trim = config.getMobileAnnouncementContent().trim();
                    // An announcement that was already read is not shown again
                    if (config.isMobileAnnouncementDismissAfterRead() && TextUtils.equals(mainActivity.getSharedPreferences("startup_notices", 0).getString("read_announcement_hash", ""), MainActivity.sha256Hex(trim))) {
                        MainActivity.checkStartupNotices(mainActivity);
                        return;
                    }
                    // The trimmed text itself, not its hash, is kept when dismiss-after-read is
                    // set, and null otherwise.
                    mainActivity.pendingAnnouncementHash = config.isMobileAnnouncementDismissAfterRead() ? trim : null;
                    ui.DialogHelper.show(mainActivity, "平台公告", trim, null, false, "知道了", new MainActivityTask(mainActivity, 5), null, null, null, null);
                    return;
                }
                MainActivity.checkStartupNotices(mainActivity);
                return;
            default:
                List<PurchasedApp> list = (List) obj;
                if (list == null || list.isEmpty()) {
                    return;
                }
                ArrayList arrayList = new ArrayList();
                // hashSet.add returns false for an order id already seen, so only the first app
                // per id is kept. For example, ids A, B, A and an empty id give [A, B].
                HashSet hashSet = new HashSet();
                for (PurchasedApp purchasedApp : list) {
                    if (purchasedApp != null && !TextUtils.isEmpty(purchasedApp.getOrderId()) && hashSet.add(purchasedApp.getOrderId())) {
                        arrayList.add(purchasedApp);
                    }
                }
                // If nothing survives filtering, no update check starts.
                if (arrayList.isEmpty()) {
                    return;
                }
                MainActivity.checkAppUpdatesSequentially(this.activity, arrayList, 0, new ArrayList<>());
                return;
        }
    }

    private final void ignoreMessage(String str) {
    }

    @Override
    public final void onMessage(String str) {
        switch (this.mode) {
            case 0:
                // A config failure does not block startup; it continues as if no maintenance or
                // announcement applied.
                MainActivity.checkStartupNotices(this.activity);
                return;
            default:
                return;
        }
    }
}
