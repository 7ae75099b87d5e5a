/*
 * Delivers one download progress update, made of bytes downloaded and total size, to one of three
 * targets chosen by an action code. Code 0 forwards the pair to a DownloadCallback's onProgress.
 * Code 1 updates DownloadManagerActivity's progress bar, text and speed, and pushes the progress
 * into DownloadFragment's list. Any other code updates HelpFeedbackActivity's bar and megabyte
 * text. In the two display branches, a total of zero or less is treated as an unknown size. The
 * target's type must match the code, or the cast throws.
 */
package com.ixmelia.assistant;

public final class ProgressTask implements Runnable {
    public final int action;
    public final Object target;
    public final long downloaded;
    public final long total;

    public ProgressTask(Object target, long downloaded, long total, int action) {
        this.action = action;
        this.target = target;
        this.downloaded = downloaded;
        this.total = total;
    }

    @Override
    public final void run() {
        // Serves as the list index in code 1 and as the percentage in the default branch, so both
        // uses rely on it starting at 0.
        int i = 0;
        int action = this.action;
        long total = this.total;
        long downloaded = this.downloaded;
        Object target = this.target;
        switch (action) {
            case 0:
                ((DownloadCallback) target).onProgress(downloaded, total);
                return;
            case 1:
                DownloadCallback callback = (DownloadCallback) target;
                // The callback's owner holds the activity and its target holds the key that
                // identifies the transfer in the list.
                DownloadManagerActivity downloadManagerActivity = (DownloadManagerActivity) callback.owner;
                String key = (String) callback.target;
                downloadManagerActivity.progressBar.setIndeterminate(false);
                int percent = 0;
                // The multiplication happens in long before the division, so 512 of 2048 bytes
                // gives 25 rather than truncating to 0. An unknown total switches the bar to
                // indeterminate instead.
                if (total > 0) {
                    percent = (int) ((100 * downloaded) / total);
                    downloadManagerActivity.progressBar.setProgress(percent);
                } else {
                    downloadManagerActivity.progressBar.setIndeterminate(true);
                }
                String formatBytes = DownloadManagerActivity.formatBytes(downloaded);
                String formatBytes2 = total > 0 ? DownloadManagerActivity.formatBytes(total) : "未知大小";
                if (total > 0) {
                    downloadManagerActivity.progressView.setText(formatBytes + " / " + formatBytes2 + " (" + percent + "%)");
                } else {
                    downloadManagerActivity.progressView.setText("已下载 " + formatBytes);
                }
                long currentTimeMillis = System.currentTimeMillis();
                // speed since the previous update
                long lastTime = downloadManagerActivity.lastProgressTime;
                if (lastTime > 0) {
                    long lastBytes = downloadManagerActivity.downloadedBytes;
                    if (downloaded >= lastBytes) {
                        long elapsed = currentTimeMillis - lastTime;
                        if (elapsed > 0) {
                            double bytesPerSecond = (downloaded - lastBytes) * 1000.0d / elapsed;
                            String speedText = bytesPerSecond < 1024.0d ? String.format("%.0f B/s", bytesPerSecond) : bytesPerSecond < 1048576.0d ? String.format("%.1f KB/s", bytesPerSecond / 1024.0d) : String.format("%.1f MB/s", bytesPerSecond / 1048576.0d);
                            downloadManagerActivity.speedView.setText(speedText);
                        }
                    }
                }
                // These values are saved even when no speed was shown, so the next update measures
                // from this point.
                downloadManagerActivity.downloadedBytes = downloaded;
                downloadManagerActivity.lastProgressTime = currentTimeMillis;
                downloadManagerActivity.statusView.setText("下载中...");
                // Without a key the fragment's list is not touched.
                if (key != null) {
                    PurchasedAppsCallback purchasedAppsCallback = DownloadFragment.sharedHandler;
                    if (purchasedAppsCallback != null) {
                        DownloadFragment downloadFragment = purchasedAppsCallback.owner;
                        if (downloadFragment.adapter != null) {
                            downloadFragment.adapter.setProcessing(true, key);
                            PurchasedAppAdapter purchasedAppAdapter = downloadFragment.adapter;
                            // The progress is recorded under the key for any row. Then only the
                            // first app whose order id equals the key is redrawn.
                            purchasedAppAdapter.progressByPackage.put(key, new TransferProgress(downloaded, total, true));
                            // If no app matches, the loop ends without redrawing anything.
                            while (true) {
                                if (i >= purchasedAppAdapter.apps.size()) {
                                    return;
                                }
                                if (((PurchasedApp) purchasedAppAdapter.apps.get(i)).getOrderId() != null && ((PurchasedApp) purchasedAppAdapter.apps.get(i)).getOrderId().equals(key)) {
                                    purchasedAppAdapter.notifyItemRangeChanged(i, 1);
                                    return;
                                }
                                i++;
                            }
                        }
                    }
                    return;
                }
                return;
            default:
                HelpFeedbackActivity helpFeedbackActivity = (HelpFeedbackActivity) target;
                // With an unknown total, the percentage stays 0, so the bar shows empty.
                if (total > 0) {
                    i = (int) ((100 * downloaded) / total);
                }
                helpFeedbackActivity.downloadProgressBar.setProgress(i);
                // Bytes are shown as megabytes to two decimals; for example, 1572864 bytes shows
                // as "1.50".
                String format = String.format("%.2f", Double.valueOf(downloaded / 1024.0d / 1024.0d));
                String format2 = total > 0 ? String.format("%.2f", Double.valueOf(total / 1024.0d / 1024.0d)) : "未知";
                helpFeedbackActivity.downloadProgressText.setText("下载中... " + i + "% (" + format + "MB / " + format2 + "MB)");
                return;
        }
    }
}
