/*
 * Starts one file download from intent extras and shows its progress fields. onCreate builds a
 * DownloadCallback holding an OkHttpClient, a cached thread pool and a main-thread Handler. It
 * checks that the URL, file name and folder name are present and that the target stays inside the
 * folder under external storage. It then submits a BackgroundTask to that pool with a second
 * DownloadCallback given this activity, the order id and the app name. Without valid extras it
 * shows the empty state instead, and onDestroy shuts the pool down.
 */
package com.ixmelia.assistant;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ui.BaseActivity;
import guard.ActivityGuard;
import okhttp3.OkHttpClient;
import app.watch.WatchBridgeDispatcher;

public class DownloadManagerActivity extends BaseActivity {

    public static final int INITIAL_STATE = 0;

    public ImageView backButton;
    public TextView titleView;
    public TextView taskTitleView;
    public TextView appNameView;
    public TextView filePathView;
    public ProgressBar progressBar;
    public TextView progressView;
    public TextView speedView;
    public TextView statusView;
    public TextView emptyView;
    public WatchBridgeDispatcher themeConfig;

    /**
     * Holds the client, executor and main-thread handler; stays null when the guard blocked
     * onCreate.
     */
    public DownloadCallback downloader;
    public long downloadedBytes = INITIAL_STATE;
    public long lastProgressTime = INITIAL_STATE;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Saved state is used only when the guard allows it.
        super.onCreate(ActivityGuard.canRestoreState(this) ? savedInstanceState : null);
        if (ActivityGuard.isBlocked(this)) return;
        setContentView(R.layout.activity_download_manager);

        themeConfig = new WatchBridgeDispatcher(this);
        DownloadCallback service = new DownloadCallback();
        service.target = new OkHttpClient();
        service.holder = Executors.newCachedThreadPool();
        service.owner = new Handler(Looper.getMainLooper());
        downloader = service;

        backButton = findViewById(R.id.btnBack);
        titleView = findViewById(R.id.tvTitle);
        taskTitleView = findViewById(R.id.tvTaskTitle);
        appNameView = findViewById(R.id.tvAppName);
        filePathView = findViewById(R.id.tvFilePath);
        progressBar = findViewById(R.id.progressBar);
        progressView = findViewById(R.id.tvProgress);
        speedView = findViewById(R.id.tvSpeed);
        statusView = findViewById(R.id.tvStatus);
        emptyView = findViewById(R.id.tvEmpty);

        backButton.setOnClickListener(new ScreenButtonClickListener(3, this));
        // Runs after the views are found, since it colors them.
        applyTheme();

        Intent intent = getIntent();
        String downloadUrl = intent.getStringExtra("extra_download_url");
        String fileName = intent.getStringExtra("extra_file_name");
        String folderName = intent.getStringExtra("extra_folder_name");
        String appName = intent.getStringExtra("extra_app_name");
        String orderId = intent.getStringExtra("extra_order_id");
        String expectedHash = intent.getStringExtra("extra_expected_hash");

        // Only a non-empty app name replaces the layout's text.
        if (appName != null && !appName.isEmpty()) {
            appNameView.setText(appName);
        }

        // Order id and expected hash are optional and may be null; the other three extras must be
        // non-empty and pass the folder check.
        if (downloadUrl != null && !downloadUrl.isEmpty() &&
            fileName != null && !fileName.isEmpty() &&
            folderName != null && !folderName.isEmpty() &&
            isInsideFolder(Environment.getExternalStorageDirectory(), folderName, fileName)) {

            statusView.setText("准备下载...");
            emptyView.setVisibility(View.GONE);

            File externalDir = Environment.getExternalStorageDirectory();
            File destDir = new File(externalDir, folderName);
            // The shown path uses the absolute folder path, not the canonical one.
            filePathView.setText("保存位置: " + destDir.getAbsolutePath() + "/" + fileName);

            downloadedBytes = INITIAL_STATE;
            lastProgressTime = INITIAL_STATE;

            DownloadCallback activeDownloader = downloader;
            // The submitted task runs on the pool thread, not the main thread.
            DownloadCallback downloadCallback = new DownloadCallback(this, orderId, appName, 3);
            ((ExecutorService) activeDownloader.holder).execute(
                    new BackgroundTask(activeDownloader, folderName, downloadCallback, fileName, downloadUrl, expectedHash));
        } else {
            progressBar.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            speedView.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
            appNameView.setText("暂无任务");
            filePathView.setText("");
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // The instanceof test also covers a null holder; shutdownNow interrupts a download task
        // that is still running.
        if (downloader != null && downloader.holder instanceof ExecutorService) {
            ((ExecutorService) downloader.holder).shutdownNow();
        }
        super.onDestroy();
    }

    private void applyTheme() {
        try {
            // Any failure, including an unparsable or null color string, is ignored and the
            // layout's colors stay.
            int themeColor = Color.parseColor(themeConfig.getThemeColor());
            titleView.setTextColor(themeColor);
            taskTitleView.setTextColor(themeColor);
            progressBar.setProgressTintList(ColorStateList.valueOf(themeColor));
        } catch (Exception ignored) {}
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The folder must lie strictly below
     * the base and the file strictly below the folder, because each canonical path must start with
     * its parent plus a separator: folder "Download" with file "../x" fails, and so does folder
     * ".". An IOException also yields false.
     */
    private static boolean isInsideFolder(File base, String folderName, String fileName) {
        try {
            File destDir = new File(base, folderName);
            String basePath = base.getCanonicalPath() + File.separator;
            String dirPath = destDir.getCanonicalPath();
            String filePath = new File(destDir, fileName).getCanonicalPath();
            return dirPath.startsWith(basePath) && filePath.startsWith(dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Binary units: 1023 gives "1023 B", 1536 gives "1.5 KB", and larger sizes stay in MB, so 5
     * GiB shows as "5120.0 MB". String.format uses the default locale, so the decimal mark can
     * vary.
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format("%.1f KB", bytes / 1024.0);
        return String.format("%.1f MB", bytes / (1024.0 * 1024));
    }
}
