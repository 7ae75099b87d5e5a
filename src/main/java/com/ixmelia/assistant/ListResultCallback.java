/*
 * Applies the reply to an app store request to an AppStoreFragment. Type code 0 handles an app
 * list load, 1 a search, and any other value a watch face load. Each callback carries the id of
 * the request it answers and acts only while AppStoreFragment.isCurrentRequest still accepts that
 * id, so replies to superseded requests change nothing. Every accepted reply, success or error,
 * first clears the loading flag, the progress bar and the pull-to-refresh spinner. It then shows
 * an error, or fills and redraws the matching list.
 */
package com.ixmelia.assistant;

import java.util.HashMap;
import java.util.List;

public final class ListResultCallback implements ResultCallback {
    public final AppStoreFragment fragment;
    /**
     * Id of the request this callback belongs to, checked against the fragment before any state is
     * touched.
     */
    public final int requestId;
    public final int type;

    public ListResultCallback(AppStoreFragment appStoreFragment, int i, int i2) {
        this.type = i2;
        this.fragment = appStoreFragment;
        this.requestId = i;
    }

    @Override
    public final void onMessage(String str) {
        // The three error branches differ only in the message prefix passed to showEmpty before
        // the error text.
        switch (this.type) {
            case 0:
                int i = this.requestId;
                AppStoreFragment appStoreFragment = this.fragment;
                // A stale reply, whose request id is no longer current, leaves the loading flag,
                // spinner and lists as they are.
                if (AppStoreFragment.isCurrentRequest(appStoreFragment, i)) {
                    appStoreFragment.loading = false;
                    appStoreFragment.hideProgressBar();
                    appStoreFragment.refreshLayout.setRefreshing(false);
                    appStoreFragment.showEmpty("\u52a0\u8f7d\u6d4b\u8bd5\u5e94\u7528\u5931\u8d25: " + str);
                    return;
                }
                return;
            case 1:
                int i2 = this.requestId;
                AppStoreFragment appStoreFragment2 = this.fragment;
                if (AppStoreFragment.isCurrentRequest(appStoreFragment2, i2)) {
                    appStoreFragment2.loading = false;
                    appStoreFragment2.hideProgressBar();
                    appStoreFragment2.refreshLayout.setRefreshing(false);
                    appStoreFragment2.showEmpty("\u641c\u7d22\u5931\u8d25: " + str);
                    return;
                }
                return;
            default:
                int i3 = this.requestId;
                AppStoreFragment appStoreFragment3 = this.fragment;
                if (AppStoreFragment.isCurrentRequest(appStoreFragment3, i3)) {
                    appStoreFragment3.loading = false;
                    appStoreFragment3.hideProgressBar();
                    appStoreFragment3.refreshLayout.setRefreshing(false);
                    appStoreFragment3.showEmpty("\u52a0\u8f7d\u8868\u76d8\u5931\u8d25: " + str);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onResult(Object obj) {
        switch (this.type) {
            case 0:
                // The result arrives as an untyped List. Branches 0 and 1 treat its elements as
                // AppInfo, the default branch as WatchFaceInfo. A list holding another type fails
                // with ClassCastException inside the loop.
                List list = (List)obj;
                int i = this.requestId;
                AppStoreFragment appStoreFragment = this.fragment;
                if (AppStoreFragment.isCurrentRequest(appStoreFragment, i)) {
                    appStoreFragment.loading = false;
                    appStoreFragment.hideProgressBar();
                    appStoreFragment.refreshLayout.setRefreshing(false);
                    if (list != null) {
                        // Null entries are skipped, and appList is appended to rather than cleared
                        // here. Anything already in it stays.
                        for (AppInfo appInfo : (List<AppInfo>) list) {
                            if (appInfo != null) {
                                appStoreFragment.appList.add(appInfo);
                            }
                        }
                    }
                    // Cache key is the API base URL plus ":test" when the category is
                    // __test_apps__, else ":public". For example, base URL B in a normal category
                    // gives "B:public". The snapshot is built from appList as it stands after the
                    // append.
                    HashMap cache = AppStoreFragment.CACHE;
                    cache.put(ApiService.getBaseUrl() + ":" + ("__test_apps__".equals(appStoreFragment.category) ? "test" : "public"), new ListSnapshot(appStoreFragment.appList));
                    appStoreFragment.updateFilterLabels();
                    appStoreFragment.refreshAppList();
                    return;
                }
                return;
            case 1:
                List list2 = (List)obj;
                int i2 = this.requestId;
                AppStoreFragment appStoreFragment2 = this.fragment;
                if (AppStoreFragment.isCurrentRequest(appStoreFragment2, i2)) {
                    appStoreFragment2.loading = false;
                    appStoreFragment2.hideProgressBar();
                    appStoreFragment2.refreshLayout.setRefreshing(false);
                    if (list2 != null) {
                        for (AppInfo appInfo2 : (List<AppInfo>) list2) {
                            // Search results also drop entries whose isPublished() is false, and
                            // they are not cached.
                            if (appInfo2 != null && appInfo2.isPublished()) {
                                appStoreFragment2.appList.add(appInfo2);
                            }
                        }
                    }
                    // Filter labels are updated, then the list is redrawn, both from the appList
                    // just filled.
                    appStoreFragment2.updateFilterLabels();
                    appStoreFragment2.refreshAppList();
                    return;
                }
                return;
            default:
                List list3 = (List)obj;
                int i3 = this.requestId;
                AppStoreFragment appStoreFragment3 = this.fragment;
                if (AppStoreFragment.isCurrentRequest(appStoreFragment3, i3)) {
                    appStoreFragment3.loading = false;
                    appStoreFragment3.hideProgressBar();
                    appStoreFragment3.refreshLayout.setRefreshing(false);
                    // Unlike the app branches, watch faces replace the old list: it is cleared
                    // before the non-null entries are added. The result is not cached.
                    appStoreFragment3.watchFaceList.clear();
                    if (list3 != null) {
                        for (WatchFaceInfo watchFaceInfo : (List<WatchFaceInfo>) list3) {
                            if (watchFaceInfo != null) {
                                appStoreFragment3.watchFaceList.add(watchFaceInfo);
                            }
                        }
                    }
                    appStoreFragment3.updateFilterLabels();
                    appStoreFragment3.refreshWatchFaceList();
                    return;
                }
                return;
        }
    }
}
