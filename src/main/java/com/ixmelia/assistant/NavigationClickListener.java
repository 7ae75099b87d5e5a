/*
 * Handles two taps for DownloadFragment: caseId 0 reloads the list through loadDownloads, and any
 * other value opens DownloadManagerActivity, started from the fragment with its context.
 */
package com.ixmelia.assistant;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public final class NavigationClickListener implements View.OnClickListener {

    public final int caseId;
    public final DownloadFragment owner;

    public NavigationClickListener(DownloadFragment owner, int caseId) {
        this.caseId = caseId;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int caseId = this.caseId;
        if (caseId == 0) {
            this.owner.loadDownloads();
            return;
        }
        androidx.fragment.app.Fragment host = this.owner;
        Context context = host.requireContext();
        Intent intent = new Intent(context, DownloadManagerActivity.class);
        host.startActivity(intent);
    }
}
