package com.ixmelia.assistant;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One class with two unrelated roles chosen by kind. Kind 0 is a ResultCallback that checks
 * purchased apps one by one. Kind 1 manages a RecyclerView's children and hidden views. Each
 * method casts host, bucket and activity for one role only, so calling the other role's methods
 * throws ClassCastException.
 */
public final class ChildViewManager implements ResultCallback {
    public final int kind;
    public KeyEvent.Callback activity;
    public final Object host;
    public final Object bucket;
    public final ArrayList hiddenViews;
    /** kind 为 0（MainActivity）时表示当前已检查到第几条已购应用 */
    public int hiddenCount;

    /** 逐条检查已购应用更新时使用的构造器（kind 为 0） */
    public ChildViewManager(MainActivity activity, PurchasedApp host, ArrayList hiddenViews, ArrayList checkedList, int checkedCount) {
        // For kind 0, bucket holds the list being checked and hiddenViews collects the updates
        // found so far.
        kind = 0;
        this.activity = activity;
        this.host = host;
        this.hiddenViews = hiddenViews;
        this.bucket = checkedList;
        this.hiddenCount = checkedCount;
    }

    // Library role (RecyclerView ChildHelper, kind 1: constructor from RecyclerView's ChildHelper.Callback, addView with ViewPager2's match_parent check); no app code constructs it.

    @Override
    public void onMessage(String message) {
        // A failed check moves on to the next app without recording an update.
        MainActivity.checkAppUpdatesSequentially((MainActivity) this.activity, (ArrayList) this.bucket, this.hiddenCount + 1, this.hiddenViews);
    }

    // Library role (RecyclerView ChildHelper, kind 1: attachViewToParent, detachViewFromParent, getChildAt, getChildCount, getOffset, getUnfilteredChildAt); no app code constructs it.

    /** 一条已购应用的更新检查完成，result 为 {@link AppUpdateResponse}；仅在 {@link #kind} 为 0（MainActivity）时使用 */
    @Override
    public void onResult(Object result) {
        AppUpdateResponse response = (AppUpdateResponse) result;
        PurchasedApp app = (PurchasedApp) this.host;
        MainActivity mainActivity = (MainActivity) this.activity;
        ArrayList updates = this.hiddenViews;
        // A failed or empty response records nothing but still advances to the next app.
        if (response != null && response.isHasUpdate() && response.getUpdate() != null) {
            AppUpdateInfo info = response.getUpdate();
            SharedPreferences preferences = mainActivity.getSharedPreferences("watch_assistant_prefs", 0);
            new com.google.gson.Gson();
            String orderId = app.getOrderId();
            // An update whose version equals the one saved under "handled_app_update:" plus
            // orderId is skipped. An app without an orderId is always recorded.
            if (orderId == null || orderId.isEmpty() || info == null ||
                    !info.getVersion().equals(preferences.getString("handled_app_update:" + orderId, (String) null))) {
                updates.add(new PurchasedAppUpdate(app, info));
            }
        }

        // The check continues at the next index in the same way onMessage does.
        MainActivity.checkAppUpdatesSequentially(mainActivity, (ArrayList) this.bucket, this.hiddenCount + 1, updates);
    }

    // Library role (RecyclerView ChildHelper, kind 1: getChildCount, hideViewInternal, unhideViewInternal); no app code constructs it.

    public String toString() {
        switch (this.kind) {
            // Only kind 1 reports the bucket and the hidden-view count.
            case 1:
                String bucketText = this.bucket.toString();
                return bucketText + ", hidden list:" + this.hiddenViews.size();
            default:
                return super.toString();
        }
    }
}
