/*
 * Tests whether a purchased app's update was already handled. It is true only when the stored
 * preference for that app's order id holds exactly the update's version.
 */
package com.ixmelia.assistant;

import android.content.SharedPreferences;

import java.util.function.Predicate;

public final class UpdateHandledPredicate implements Predicate {
    public final app.watch.WatchBridgeDispatcher holder;

    public UpdateHandledPredicate(app.watch.WatchBridgeDispatcher deviceRegistry) {
        this.holder = deviceRegistry;
    }

    @Override
    public final boolean test(Object obj) {
        PurchasedAppUpdate purchasedAppUpdate = (PurchasedAppUpdate) obj;
        String h = purchasedAppUpdate.app.getOrderId();
        AppUpdateInfo appUpdateInfo = purchasedAppUpdate.update;
        // A null or empty order id, or a missing update, counts as not handled.
        if (h == null || h.isEmpty() || appUpdateInfo == null) {
            return false;
        }
        // The key is "handled_app_update:" followed by the order id. A missing key reads as null,
        // which does not equal the version.
        return appUpdateInfo.getVersion().equals(((SharedPreferences) this.holder.prefs).getString("handled_app_update:".concat(h), null));
    }
}
