/*
 * Takes the result of loading purchased apps and applies it to a DownloadFragment's adapter,
 * progress bar and empty view. onResult and onMessage both hide the progress bar first. onResult
 * then swaps the adapter's list and shows the empty view only for a null or empty result, while
 * onMessage shows a short failure toast and the empty view. removeApp clears one entry's
 * processing flag and stored progress, then redraws the first row whose order id matches that
 * string.
 */
package com.ixmelia.assistant;

import android.view.View;

import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public final class PurchasedAppsCallback implements ResultCallback {
    public final DownloadFragment owner;

    public PurchasedAppsCallback(DownloadFragment downloadFragment) {
        this.owner = downloadFragment;
    }

    /**
     * Does nothing when the adapter or the string is null. The same string is the key removed from
     * progressByPackage and the value compared with each app's order id. Only the first matching
     * row is redrawn, and rows with a null order id are skipped.
     */
    public void removeApp(String str) {
        DownloadFragment downloadFragment = this.owner;
        PurchasedAppAdapter purchasedAppAdapter = downloadFragment.adapter;
        if (purchasedAppAdapter != null && str != null) {
            int i = 0;
            purchasedAppAdapter.setProcessing(false, str);
            PurchasedAppAdapter purchasedAppAdapter2 = downloadFragment.adapter;
            purchasedAppAdapter2.progressByPackage.remove(str);
            while (i < purchasedAppAdapter2.apps.size()) {
                if (((PurchasedApp) purchasedAppAdapter2.apps.get(i)).getOrderId() != null && ((PurchasedApp) purchasedAppAdapter2.apps.get(i)).getOrderId().equals(str)) {
                    purchasedAppAdapter2.notifyItemRangeChanged(i, 1);
                    return;
                }
                i++;
            }
        }
    }

    @Override // com.ixmelia.assistant.ResultCallback
    public void onMessage(String str) {
        DownloadFragment downloadFragment = this.owner;
        downloadFragment.progressBar.setVisibility(View.GONE);
        Toast.makeText(downloadFragment.getActivity(), "加载失败: " + str, Toast.LENGTH_SHORT).show();
        downloadFragment.emptyView.setVisibility(View.VISIBLE);
    }

    @Override // com.ixmelia.assistant.ResultCallback
    public void onResult(Object obj) {
        // The result is cast to a raw List without a check.
        List list = (List) obj;
        DownloadFragment downloadFragment = this.owner;
        downloadFragment.progressBar.setVisibility(View.GONE);
        if (list == null || list.isEmpty()) {
            PurchasedAppAdapter purchasedAppAdapter = downloadFragment.adapter;
            // A null or empty result installs a fresh empty list rather than keeping the old rows
            // or storing null.
            purchasedAppAdapter.apps = new ArrayList<>();
            purchasedAppAdapter.notifyDataSetChanged();
            downloadFragment.emptyView.setVisibility(View.VISIBLE);
            return;
        }
        PurchasedAppAdapter purchasedAppAdapter2 = downloadFragment.adapter;
        purchasedAppAdapter2.apps = list;
        purchasedAppAdapter2.notifyDataSetChanged();
        downloadFragment.emptyView.setVisibility(View.GONE);
    }
}
