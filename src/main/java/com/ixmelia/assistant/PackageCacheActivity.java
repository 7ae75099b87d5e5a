/*
 * Lists the locally cached install packages and summarizes the cached P7B certificates. onCreate
 * builds a DownloadManager for packages and a HuaweiAgcProfileStore for certificates, wires the
 * back and two clear buttons, and fills the screen once. onResume refills it whenever the guard
 * passes. refreshList reloads the package list under the store's lock and writes it straight back.
 * It then rebuilds one row per package, adds up their sizes for the summary line, toggles the
 * empty text, and finally reads the certificate count and byte total.
 */
package com.ixmelia.assistant;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmelia.assistant.agc.CacheStats;
import com.ixmelia.assistant.agc.HuaweiAgcProfileStore;

import guard.ActivityGuard;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class PackageCacheActivity extends androidx.appcompat.app.AppCompatActivity {
    public LinearLayout packageContainer;

    public TextView certificateSummaryText;

    public TextView summaryText;

    public TextView emptyText;

    public HuaweiAgcProfileStore packageCache;

    public DownloadManager packageStore;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Bundle b = savedInstanceState;
        // Saved state is kept only when ActivityGuard verifies the activity. A blocked one returns
        // with no layout set.
        if (!ActivityGuard.isVerified(this)) b = null;
        super.onCreate(b);
        if (ActivityGuard.isBlocked(this)) return;
        setContentView(R.layout.activity_package_cache);
        packageStore = new DownloadManager(this);
        packageCache = new HuaweiAgcProfileStore(this);
        packageContainer = (LinearLayout) findViewById(R.id.packageContainer);
        summaryText = (TextView) findViewById(R.id.tvSummary);
        emptyText = (TextView) findViewById(R.id.tvEmpty);
        certificateSummaryText = (TextView) findViewById(R.id.tvCertificateSummary);
        View backBtn = (ImageView) findViewById(R.id.btnBack);
        View clearPkgBtn = findViewById(R.id.btnClearAll);
        View clearCertBtn = findViewById(R.id.btnClearCertificates);
        // The three buttons share PackageCacheClickListener, told apart by modes 0 (back), 1
        // (clear all) and 2 (clear certificates).
        backBtn.setOnClickListener(new PackageCacheClickListener(this, 0));
        clearPkgBtn.setOnClickListener(new PackageCacheClickListener(this, 1));
        clearCertBtn.setOnClickListener(new PackageCacheClickListener(this, 2));
        refreshList();
    }

    @Override
    public final void onResume() {
        boolean allowed = ActivityGuard.isVerified(this);
        if (!allowed) {
            super.onResume();
            return;
        }
        super.onResume();
        refreshList();
    }

    public final void refreshList() {
        DownloadManager store = packageStore;
        List<LocalAppPackage> packages;
        // Loading and saving happen together while holding the store's monitor. Other code
        // synchronizing on the same store cannot run between the two calls.
        synchronized (store) {
            packages = store.loadPackages();
            store.savePackages(packages);
        }
        // Old rows are removed first, so repeated refreshes rebuild the list rather than append to
        // it.
        packageContainer.removeAllViews();
        long totalSize = 0;
        Iterator iterator = packages.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            LocalAppPackage pkg = (LocalAppPackage) iterator.next();
            totalSize += pkg.getFileSize();
            LayoutInflater inflater = LayoutInflater.from(this);
            ViewGroup container = packageContainer;
            // Inflating with attachToRoot false uses the container's layout params without adding
            // the view. addView at the end of the loop attaches it exactly once.
            View itemView = inflater.inflate(R.layout.item_cached_package, container, false);
            TextView nameText = (TextView) itemView.findViewById(R.id.tvName);
            TextView metaText = (TextView) itemView.findViewById(R.id.tvMeta);
            TextView pathText = (TextView) itemView.findViewById(R.id.tvPath);
            TextView deleteBtn = (TextView) itemView.findViewById(R.id.btnDelete);
            StringBuilder nameBuilder = new StringBuilder();
            nameBuilder.append(pkg.getAppName()).append(" · ").append(pkg.getVersion());
            nameText.setText(nameBuilder.toString());
            StringBuilder metaBuilder = new StringBuilder();
            metaBuilder.append("设备: ");
            String deviceName = pkg.getDeviceName();
            String model = pkg.getDeviceModel();
            // Shows the device name when it is non-empty, else the model when that is non-empty,
            // else 未标记 (untagged). For example, name "" and model "X" shows "X".
            String deviceDisplay = (deviceName == null || deviceName.isEmpty()) ?
                    (model == null || model.isEmpty() ? "未标记" : model) : deviceName;
            metaBuilder.append(deviceDisplay);
            metaBuilder.append(" · 大小: ");
            DownloadManager store2 = packageStore;
            long fileSize = pkg.getFileSize();
            store2.getClass();
            // formatFileSize is static, so the store instance plays no part in the result.
            String sizeStr = DownloadManager.formatFileSize(fileSize);
            metaBuilder.append(sizeStr);
            metaBuilder.append(" · 时间: ");
            // Formats the download time as yyyy-MM-dd HH:mm, using the device's default time zone.
            CharSequence dateStr = DateFormat.format("yyyy-MM-dd HH:mm", pkg.getDownloadedAt());
            metaBuilder.append(dateStr);
            metaText.setText(metaBuilder.toString());
            File file = pkg.getLocalFile();
            String path;
            // A package with no local file shows 文件已丢失 (file lost) in place of a path.
            if (file != null) {
                path = file.getAbsolutePath();
            } else {
                path = "文件已丢失";
            }
            pathText.setText(path);
            // Each delete button gets its own DispatchingClickListener (mode 10), holding the
            // package that row shows.
            deleteBtn.setOnClickListener(new DispatchingClickListener(this, 10, pkg));
            ViewGroup containerView = packageContainer;
            containerView.addView(itemView);
        }
        // Builds a line such as "缓存安装包 3 个，共 <size>": the package count and the sum of their file
        // sizes, formatted.
        StringBuilder summaryBuilder = new StringBuilder();
        summaryBuilder.append("缓存安装包 ");
        summaryBuilder.append(packages.size());
        summaryBuilder.append(" 个，共 ");
        DownloadManager store3 = packageStore;
        store3.getClass();
        String listSizeStr = DownloadManager.formatFileSize(totalSize);
        summaryBuilder.append(listSizeStr);
        summaryText.setText(summaryBuilder.toString());
        boolean hasPackages = !packages.isEmpty();
        TextView emptyView = emptyText;
        // The empty text shows only when there are no packages.
        int emptyVisibility = hasPackages ? View.GONE : View.VISIBLE;
        emptyView.setVisibility(emptyVisibility);
        CacheStats stats = packageCache.getStats();
        TextView certView = certificateSummaryText;
        String certText;
        // A zero count shows the no-certificates text. Otherwise the line gives the count and the
        // formatted total bytes.
        if (stats.count == 0) {
            certText = "暂无本地 P7B 证书";
        } else {
            StringBuilder certBuilder = new StringBuilder();
            certBuilder.append("已缓存 ").append(stats.count).append(" 个 P7B，共 ");
            DownloadManager store4 = packageStore;
            long totalBytes = stats.totalBytes;
            store4.getClass();
            certBuilder.append(DownloadManager.formatFileSize(totalBytes));
            certText = certBuilder.toString();
        }
        certView.setText(certText);
    }

    public static final int DEFAULT_STATE = 0;
}
