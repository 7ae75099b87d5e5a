package com.ixmelia.assistant;

/**
 * Posted to the UI thread while a quick-install package downloads: shows the bytes, total and
 * speed on AppDetailActivity's download views and, for an in-between update, moves the install
 * ring to progress. The final update (built without progress) only refreshes the byte counts.
 */
public final class DownloadProgressNotifier implements Runnable {
    public final AppDetailActivity activity;
    public final long downloaded;
    public final long total;
    public final double speed;
    public final int progress;

    public DownloadProgressNotifier(AppDetailActivity activity, long downloaded, long total, double speed, int progress) {
        this.activity = activity;
        this.downloaded = downloaded;
        this.total = total;
        this.speed = speed;
        this.progress = progress;
    }

    public DownloadProgressNotifier(AppDetailActivity activity, long downloaded, long total, double speed) {
        this(activity, downloaded, total, speed, -1);
    }

    @Override
    public final void run() {
        this.activity.updateDownloadProgress(this.downloaded, this.total, this.speed);
        if (this.progress >= 0) {
            this.activity.setInstallProgress(this.progress, null);
        }
    }
}
