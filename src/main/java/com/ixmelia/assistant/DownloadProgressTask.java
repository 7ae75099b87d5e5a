/*
 * Runnable that carries one download progress pair, bytes done and bytes total, onto whichever
 * thread runs it. Kind 0 forwards the pair to the tracker's onProgress, and any other kind treats
 * the tracker's owner as an UpdateManager and draws the percentage into its progress bar and
 * status text.
 */
package com.ixmelia.assistant;

import android.widget.ProgressBar;
import android.widget.TextView;

public final class DownloadProgressTask implements Runnable {
    public final int kind;
    public final DownloadCallback tracker;
    public final long bytesDone;
    public final long bytesTotal;

    public DownloadProgressTask(DownloadCallback downloadCallback, long j, long j2, int i) {
        this.kind = i;
        this.tracker = downloadCallback;
        this.bytesDone = j;
        this.bytesTotal = j2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                long j = this.bytesDone;
                long j2 = this.bytesTotal;
                this.tracker.onProgress(j, j2);
                return;
            default:
                UpdateManager updateManager = (UpdateManager) this.tracker.owner;
                ProgressBar progressBar = (ProgressBar) updateManager.view;
                // Without a progress bar the status text is not updated either.
                if (progressBar != null) {
                    // bytesTotal must be nonzero or the long division throws ArithmeticException;
                    // 512 of 2048 bytes gives 51200 / 2048 = 25.
                    int i = (int) ((this.bytesDone * 100) / this.bytesTotal);
                    progressBar.setProgress(i);
                    TextView textView = (TextView) updateManager.activity;
                    if (textView != null) {
                        textView.setText(String.format("下载中: %d%%", Integer.valueOf(i)));
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
