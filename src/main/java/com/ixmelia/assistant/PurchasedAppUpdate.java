/*
 * Pairs a purchased app with its update information as an immutable value.
 */
package com.ixmelia.assistant;

/**
 * 已购应用的更新信息
 */
public final class PurchasedAppUpdate {
    public final PurchasedApp app;
    public final AppUpdateInfo update;

    public PurchasedAppUpdate(PurchasedApp app, AppUpdateInfo update) {
        this.app = app;
        this.update = update;
    }
}
