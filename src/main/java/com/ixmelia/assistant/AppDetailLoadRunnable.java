/*
 * Runnable that calls the activity's updateDownloadProgress for the stored app id, passing 0 as
 * the first argument and 0.0 as the last.
 */
package com.ixmelia.assistant;

public final class AppDetailLoadRunnable implements Runnable {
    public final AppDetailActivity activity;
    public final long appId;

    public AppDetailLoadRunnable(AppDetailActivity appDetailActivity, long j) {
        this.activity = appDetailActivity;
        this.appId = j;
    }

    @Override
    public final void run() {
        AppDetailActivity appDetailActivity = this.activity;
        appDetailActivity.updateDownloadProgress(0L, this.appId, 0.0d);
    }
}
