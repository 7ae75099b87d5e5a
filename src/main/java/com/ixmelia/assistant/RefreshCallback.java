/*
 * A pull-to-refresh listener that asks its AppStoreFragment to reload apps by calling
 * loadApps(true) on every refresh.
 */
package com.ixmelia.assistant;

/** 刷新应用商店（RefreshCallback）*/
public final class RefreshCallback implements androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
        public final AppStoreFragment host;
        public RefreshCallback(AppStoreFragment host) { this.host = host; }
        @Override
        public void onRefresh() {
            // 重新加载
            host.loadApps(true);
        }
    }
