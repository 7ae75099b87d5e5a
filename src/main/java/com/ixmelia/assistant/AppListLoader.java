/*
 * Paged result callback that loads apps for AppStoreFragment. The published, non-null apps from
 * each page are added to one list, which is handed from loader to loader. When a page comes back
 * empty or the last page is reached, the whole list is added to the fragment, cached, and shown.
 * Results for a request id the fragment no longer treats as current are ignored.
 */
package com.ixmelia.assistant;

import android.content.res.TypedArray;
import android.util.SparseArray;

import java.util.ArrayList;

public final class AppListLoader implements ResultCallback {
    public final Cloneable apps;
    public final Object holder;
    public final int page;
    public final int requestId;

    public AppListLoader(android.widget.LinearLayout n_2Var, androidx.appcompat.widget.TintTypedArray themeData) {
        this.apps = new SparseArray();
        this.holder = n_2Var;
        TypedArray attributes = (TypedArray) themeData.getWrappedTypeArray();
        this.requestId = attributes.getResourceId(28, 0);
        this.page = attributes.getResourceId(53, 0);
    }

    /**
     * Used for paging: requestId ties every page to one load, and arrayList collects the apps from
     * all pages of that load.
     */
    public AppListLoader(AppStoreFragment appStoreFragment, int i, ArrayList arrayList, int i2) {
        this.page = i2;
        this.holder = appStoreFragment;
        this.requestId = i;
        this.apps = arrayList;
    }

    @Override
    public void onMessage(String str) {
        AppStoreFragment appStoreFragment = (AppStoreFragment) this.holder;
        // When the fragment no longer treats requestId as current, the failure is dropped without
        // touching the loading flag, the spinners or the empty view.
        if (AppStoreFragment.isCurrentRequest(appStoreFragment, this.requestId)) {
            appStoreFragment.loading = false;
            appStoreFragment.hideProgressBar();
            appStoreFragment.refreshLayout.setRefreshing(false);
            appStoreFragment.showEmpty("加载失败: " + str);
        }
    }

    @Override
    public void onResult(Object obj) {
        AppListResponse response = (AppListResponse) obj;
        ArrayList arrayList = (ArrayList) this.apps;
        AppStoreFragment appStoreFragment = (AppStoreFragment) this.holder;
        if (AppStoreFragment.isCurrentRequest(appStoreFragment, this.requestId)) {
            if (response != null && response.getList() != null) {
                for (AppInfo appInfo : response.getList()) {
                    if (appInfo != null && appInfo.isPublished()) {
                        arrayList.add(appInfo);
                    }
                }
            }
            // Request the next page while more pages remain
            if (response != null && response.getList() != null && !response.getList().isEmpty() && this.page < response.getTotalPages()) {
                // For example, page 1 of totalPages 3 requests page 2, page 2 requests page 3, and
                // page 3 ends the chain. An empty page or a null response ends it at once, even if
                // totalPages is larger.
                int i = this.page + 1;
                ApiService repository = appStoreFragment.repository;
                int i2 = this.requestId;
                AppListLoader appListLoader = new AppListLoader(appStoreFragment, i2, arrayList, i);
                // The next loader keeps the same request id and list, so the staleness check and
                // the collected apps carry across pages.
                repository.executor.execute(new ApiRequestTask2(i, 0, repository, appListLoader));
                return;
            }
            appStoreFragment.appList.addAll(arrayList);
            // The cache key is the base URL, a colon, and then "test" for the "__test_apps__"
            // category or "public" for any other. The snapshot wraps the fragment's appList.
            AppStoreFragment.CACHE.put((ApiService.getBaseUrl() + ":").concat("__test_apps__".equals(appStoreFragment.category) ? "test" : "public"), new ListSnapshot(appStoreFragment.appList));
            appStoreFragment.loading = false;
            appStoreFragment.hideProgressBar();
            appStoreFragment.refreshLayout.setRefreshing(false);
            appStoreFragment.updateFilterLabels();
            appStoreFragment.refreshAppList();
        }
    }
}
