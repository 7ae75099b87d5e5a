/*
 * Tab listener shared by three screens, chosen by kind: 0 the login screen, 1 the order list, and
 * any other value the watch device content screen. Selecting a tab switches the login mode, sets
 * the order status filter or changes the content request type. Reselecting does nothing on login,
 * reloads the orders or schedules a content refresh with the extended delays, and unselecting does
 * nothing.
 */
package com.ixmelia.assistant;

import android.view.View;

public final class LoadStateListener implements com.google.android.material.tabs.TabLayout.OnTabSelectedListener {
    public final int kind;
    public final androidx.appcompat.app.AppCompatActivity target;

    public LoadStateListener(androidx.appcompat.app.AppCompatActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }

    @Override
    public final void onTabReselected(com.google.android.material.tabs.TabLayout.Tab tab) {
        int kind = this.kind;
        androidx.appcompat.app.AppCompatActivity target = this.target;
        switch (kind) {
            case 0:
                break;
            case 1: {
                OrderListActivity orderListActivity = (OrderListActivity) target;
                orderListActivity.loadOrders(true);
                break;
            }
            default:
                ((WatchDeviceContentActivity) target).scheduleRefresh(WatchDeviceContentActivity.EXTENDED_DELAYS_MS);
                return;
        }
    }

    @Override
    public final void onTabSelected(com.google.android.material.tabs.TabLayout.Tab tab) {
        switch (this.kind) {
            case 0:
                LoginActivity loginActivity = (LoginActivity) this.target;
                // Tab 0 means password login and any other tab means code login; every switch also
                // hides the captcha hint and seek bar and clears the error.
                loginActivity.passwordLoginMode = tab.getPosition() == 0;
                loginActivity.tvCaptchaHint.setVisibility(View.GONE);
                loginActivity.seekBarCaptcha.setVisibility(View.GONE);
                loginActivity.clearError();
                if (loginActivity.passwordLoginMode) {
                    loginActivity.layoutPassword.setVisibility(View.VISIBLE);
                    loginActivity.layoutCode.setVisibility(View.GONE);
                    return;
                } else {
                    loginActivity.layoutPassword.setVisibility(View.GONE);
                    loginActivity.layoutCode.setVisibility(View.VISIBLE);
                    return;
                }
            case 1:
                int position = tab.getPosition();
                OrderListActivity orderListActivity = (OrderListActivity) this.target;
                String[] statusValues = OrderListActivity.TAB_STATUS_VALUES;
                // Positions 0 to 3 pick from TAB_STATUS_VALUES, and a fifth or later tab gives a
                // null status; the list then reloads with true.
                orderListActivity.pendingStatus = position < 4 ? statusValues[position] : null;
                orderListActivity.loadOrders(true);
                return;
            default:
                // Tab 0 maps to request type 1 and every other tab to 2. When the type changes,
                // the initial tab is reselected, the content refreshed and a refresh scheduled
                // with the resume delays; an unchanged type does nothing.
                int requestType = 2;
                if (tab.getPosition() == 0) {
                    requestType = 1;
                }
                WatchDeviceContentActivity watchDeviceContentActivity = (WatchDeviceContentActivity) this.target;
                if (watchDeviceContentActivity.requestType != requestType) {
                    watchDeviceContentActivity.requestType = requestType;
                    watchDeviceContentActivity.selectInitialTab();
                    watchDeviceContentActivity.refreshContent();
                    watchDeviceContentActivity.scheduleRefresh(WatchDeviceContentActivity.RESUME_DELAYS_MS);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onTabUnselected(com.google.android.material.tabs.TabLayout.Tab tab) {
    }
}
