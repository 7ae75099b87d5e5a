/*
 * Keeps a list of downloaded packages as JSON in SharedPreferences and builds the on-disk paths
 * those packages use. The constructor fixes mode and the preference file: app screens get mode 0
 * and the watch-face detail screen gets mode 1. loadPackages reads the list and drops entries
 * whose file is gone. savePackage and removePackage load that list, change it and write it back,
 * deleting replaced files as they go. The synchronized methods serialize these read-modify-write
 * cycles on one instance, and static helpers copy files, pull the .bin out of a .hap archive and
 * format sizes.
 */
package com.ixmelia.assistant;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import androidx.appcompat.app.AppCompatActivity;

public final class DownloadManager {

    public final Context context;
    /**
     * Picked by the constructor: apps and watch faces use separate preference files, so both can
     * keep their list under the same "packages" key.
     */
    public final SharedPreferences prefs;
    public final Gson gson;
    /** 0 = app packages, 1 = watch face packages. */
    public final int mode;

    /**
     * App screens use this form; mode 0 makes loadPackages decode the stored list as
     * LocalAppPackage objects.
     */
    public DownloadManager(AppCompatActivity activity) {
        this.mode = 0;
        this.gson = new Gson();
        this.context = activity.getApplicationContext();
        this.prefs = context.getSharedPreferences("app_package_cache", Context.MODE_PRIVATE);
    }

    /**
     * The watch-face detail screen gets mode 1, where loadPackages decodes LocalWatchFacePackage
     * objects instead.
     */
    public DownloadManager(WatchFaceDetailActivity activity) {
        this.mode = 1;
        this.gson = new Gson();
        this.context = activity.getApplicationContext();
        this.prefs = context.getSharedPreferences("watch_face_package_cache", Context.MODE_PRIVATE);
    }

    /**
     * Builds name_version_device_order.hap inside a packages folder, preferring app-specific
     * external storage; only the folder is created here, not the file.
     */
    public synchronized File getPackageFile(LocalAppPackage packageInfo) {
        File packageDir = null;
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
        // to internal files.
        File root = context.getExternalFilesDir(null);
        if (root != null) {
            packageDir = new File(root, "packages");
        } else {
            packageDir = new File(context.getFilesDir(), "packages");
        }
        if (!packageDir.exists()) {
            packageDir.mkdirs();
        }
        String safeName = sanitizeFileName(packageInfo.getAppName(), "app");
        String safeVersion = sanitizeFileName(packageInfo.getVersion(), "unknown");
        // The device part falls back from device name to device model to the literal "device".
        String safeDevice = sanitizeFileName(!TextUtils.isEmpty(packageInfo.getDeviceName()) ? packageInfo.getDeviceName() : !TextUtils.isEmpty(packageInfo.getDeviceModel()) ? packageInfo.getDeviceModel() : "device", "device");
        // With an empty order id a fresh random UUID is used, so two calls for the same package
        // then return different paths.
        String safeOrderId = sanitizeFileName(packageInfo.getOrderId(), UUID.randomUUID().toString());
        // Example: app "Clock Pro", version "1.2", device "Watch 4" and order "A17" give
        // "Clock_Pro_1.2_Watch_4_A17.hap".
        return new File(packageDir, safeName + "_" + safeVersion + "_" + safeDevice + "_" + safeOrderId + ".hap");
    }

    /**
     * Removes every stored entry whose packageId equals the given one, deleting each entry's file,
     * and reports whether any matched.
     */
    public synchronized boolean removePackage(LocalAppPackage packageInfo) {
        if (packageInfo == null) {
            return false;
        }
        List<LocalAppPackage> packages = loadPackages();
        Iterator<LocalAppPackage> iterator = packages.iterator();
        boolean removed = false;
        while (iterator.hasNext()) {
            LocalAppPackage item = iterator.next();
            if (TextUtils.equals(item.getPackageId(), packageInfo.getPackageId())) {
                deleteStaleFile(item.getLocalFile(), null);
                iterator.remove();
                removed = true;
            }
        }
        // The list is written back even when nothing matched; because loadPackages already dropped
        // entries with missing files, this also prunes them from storage.
        savePackages(packages);
        return removed;
    }

    /**
     * Copies the local .hap into a haps folder at the root of external storage under its current
     * file name; throws IOException when there is no file or the folder cannot be made.
     */
    public synchronized void exportHap(LocalAppPackage packageInfo) throws IOException {
        File source = packageInfo != null ? packageInfo.getLocalFile() : null;
        if (source == null || !source.exists()) {
            throw new IOException("安装包不存在");
        }
        File exportDir = new File(android.os.Environment.getExternalStorageDirectory(), "haps");
        if (!exportDir.exists() && !exportDir.mkdirs()) {
            throw new IOException("无法创建 haps 文件夹");
        }
        File target = new File(exportDir, source.getName());
        // An existing file of the same name in haps is overwritten, since FileOutputStream
        // truncates it.
        copyFile(source, target);
    }

    /**
     * Extracts the package's embedded .bin into an install_bin cache folder and returns that file;
     * throws IOException if the package file is missing, the folder cannot be made, or no .bin
     * entry exists.
     */
    public synchronized File extractInstallBin(LocalAppPackage packageInfo) throws IOException {
        File packageFile = packageInfo != null ? packageInfo.getLocalFile() : null;
        if (packageFile == null || !packageFile.exists()) {
            throw new IOException("安装包不存在");
        }
        File installDir = null;
        File root = context.getExternalFilesDir(null);
        if (root != null) {
            installDir = new File(root, "install_bin");
        } else {
            installDir = new File(context.getFilesDir(), "install_bin");
        }
        if (!installDir.exists() && !installDir.mkdirs()) {
            throw new IOException("无法创建安装缓存目录");
        }
        // Example: "Clock_Pro_1.2_Watch_4_A17.hap" becomes "Clock_Pro_1.2_Watch_4_A17.bin"; only a
        // trailing .hap is stripped.
        String binName = packageFile.getName().replaceAll("\\.hap$", "") + ".bin";
        File target = new File(installDir, sanitizeFileName(binName, UUID.randomUUID() + ".bin"));
        extractBin(packageFile, target);
        return target;
    }

    /**
     * Replaces the whole stored list with its JSON form; the raw List type lets either package
     * type through, depending on mode.
     */
    public void savePackages(List packages) {
        String mPrefKey = "packages";
        String json = gson.toJson(packages);
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so an
        // immediate loadPackages sees the new list.
        prefs.edit().putString(mPrefKey, json).apply();
    }

    /**
     * Streams source into target in 8 KB chunks; target is created or truncated, and both streams
     * close even when an exception is thrown.
     */
    public static void copyFile(File source, File target) throws IOException {
        try (FileInputStream in = new FileInputStream(source); FileOutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        }
    }

    /**
     * Deletes oldFile unless it is null or its absolute path equals keepPath; the result of delete
     * is ignored.
     */
    public static void deleteStaleFile(File oldFile, String keepPath) {
        if (oldFile == null || keepPath != null && TextUtils.equals(oldFile.getAbsolutePath(), keepPath)) {
            return;
        }
        if (oldFile.exists()) {
            oldFile.delete();
        }
    }

    /**
     * Examples: 1023 gives "1023 B", 1536 gives "1.5 KB", and 5242880 gives "5.0 MB"; the decimal
     * separator follows the default locale.
     */
    public static String formatFileSize(long size) {
        if (size < 1024L) {
            return size + " B";
        }
        if (size < 1048576L) {
            return new DecimalFormat("0.0").format(size / 1024.0) + " KB";
        }
        return new DecimalFormat("0.0").format(size / 1048576.0) + " MB";
    }

    /** Reads the stored package list, drops entries whose file is gone and sorts newest first. */
    public final List loadPackages() {
        // Both branches do the same work on different element types: decode, drop entries without
        // a file, refresh sizes, and sort.
        if (mode == 1) {
            String json = prefs.getString("packages", "[]");
            TypeToken<List<LocalWatchFacePackage>> typeToken = new LocalWatchFaceListType();
            List<LocalWatchFacePackage> list = gson.fromJson(json, typeToken.getType());
            // Gson can return null, for example when the stored text is the JSON literal null, so
            // a new empty list is used instead.
            if (list == null) {
                list = new ArrayList<>();
            }
            java.util.Iterator<LocalWatchFacePackage> iterator = list.iterator();
            while (iterator.hasNext()) {
                LocalWatchFacePackage item = iterator.next();
                File file = item.getLocalFile();
                if (file == null || !file.exists()) {
                    iterator.remove();
                } else {
                    // The size is refreshed from disk on every load rather than taken from the
                    // stored JSON.
                    item.setFileSize(file.length());
                }
            }
            // Sorted by downloadedAt with the largest first, so the newest download leads.
            list.sort(Comparator.comparingLong(LocalWatchFacePackage::getDownloadedAt).reversed());
            return list;
        }
        String json = prefs.getString("packages", "[]");
        TypeToken<List<LocalAppPackage>> typeToken = new LocalAppPackageListTypeToken();
        List<LocalAppPackage> list = gson.fromJson(json, typeToken.getType());
        if (list == null) {
            list = new ArrayList<>();
        }
        java.util.Iterator<LocalAppPackage> iterator = list.iterator();
        while (iterator.hasNext()) {
            LocalAppPackage item = iterator.next();
            File file = item.getLocalFile();
            if (file == null || !file.exists()) {
                iterator.remove();
            } else {
                item.setFileSize(file.length());
            }
        }
        list.sort(Comparator.comparingLong(LocalAppPackage::getDownloadedAt).reversed());
        return list;
    }

    /**
     * Uses fallback when value is null or empty, then replaces each run of backslash, / : * ? " <
     * > | or whitespace with one underscore; for example "My App/2" becomes "My_App_2".
     */
    public static String sanitizeFileName(String value, String fallback) {
        return (TextUtils.isEmpty(value) ? fallback : value).replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
    }

    /** Copies the first .bin entry of the package archive into binFile. */
    public static void extractBin(File haFile, File binFile) throws IOException {
        boolean matched = false;
        // The output file is opened, and so created, before any entry is checked, which is why a
        // miss below must delete it.
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(haFile));
             FileOutputStream out = new FileOutputStream(binFile)) {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                // The match ignores case using Locale.US, so "MAIN.BIN" counts; directories and
                // entries without a name are skipped.
                if (!entry.isDirectory() && entry.getName() != null && entry.getName().toLowerCase(java.util.Locale.US).endsWith(".bin")) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = zipInputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    matched = true;
                    // Only the first matching entry is copied; any later .bin entries are ignored.
                    break;
                }
            }
        }
        // This runs after both streams have closed, so the empty target can be deleted before the
        // exception is thrown.
        if (!matched) {
            deleteStaleFile(binFile, null);
            throw new IOException("安装包中未找到可安装的 bin 文件");
        }
    }

    /**
     * Fills in the id, local path, size and timestamp on packageInfo, then replaces the first
     * stored entry that isSamePackage matches, or appends it, and saves the list.
     */
    public synchronized void savePackage(LocalAppPackage packageInfo, File localFile) {
        if (TextUtils.isEmpty(packageInfo.getPackageId())) {
            // The id is assigned only once, so removePackage can later match this entry by
            // packageId.
            packageInfo.setPackageId(UUID.randomUUID().toString());
        }
        packageInfo.setLocalPath(localFile.getAbsolutePath());
        // The size is 0 when localFile does not exist yet.
        packageInfo.setFileSize(localFile.exists() ? localFile.length() : 0);
        packageInfo.setDownloadedAt(System.currentTimeMillis());
        List<LocalAppPackage> packages = loadPackages();
        boolean updated = false;
        for (int i = 0; i < packages.size(); i++) {
            LocalAppPackage item = packages.get(i);
            if (!(isSamePackage(item, packageInfo))) {
                continue;
            }
            // The replaced entry's file is deleted unless it is the file just saved, which happens
            // when both have the same absolute path.
            deleteStaleFile(item.getLocalFile(), localFile.getAbsolutePath());
            packages.set(i, packageInfo);
            updated = true;
            break;
        }
        if (!updated) {
            packages.add(packageInfo);
        }
        savePackages(packages);
    }

    /**
     * Two packages match when a has a non-empty order id equal to b's, or otherwise when app id,
     * version and device id all agree.
     */
    public static boolean isSamePackage(LocalAppPackage a, LocalAppPackage b) {
        if (!TextUtils.isEmpty(a.getOrderId()) && TextUtils.equals(a.getOrderId(), b.getOrderId())) {
            return true;
        }
        return a.getAppId() == b.getAppId() && TextUtils.equals(a.getVersion(), b.getVersion()) && TextUtils.equals(String.valueOf(a.getDeviceId()), String.valueOf(b.getDeviceId()));
    }

    /**
     * Builds name_version_device.hwt in a watchfaces folder, applying the same character
     * replacement as sanitizeFileName; throws IOException if the folder cannot be made.
     */
    public synchronized File getWatchFaceFile(WatchFaceInfo watchFaceInfo, String deviceUid, String deviceModel) throws IOException {
        File dir = null;
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            dir = new File(externalFilesDir, "watchfaces");
        } else {
            dir = new File(context.getFilesDir(), "watchfaces");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("无法创建表盘缓存目录");
        }
        String name = watchFaceInfo != null ? watchFaceInfo.getName() : null;
        String version = watchFaceInfo != null ? watchFaceInfo.getVersion() : null;
        String finalName = TextUtils.isEmpty(name) ? "watchface" : name;
        finalName = finalName.replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
        String finalVersion = TextUtils.isEmpty(version) ? "unknown" : version;
        finalVersion = finalVersion.replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
        // The device part is deviceUid, else deviceModel, else "device".
        String finalUid = TextUtils.isEmpty(deviceUid) ? deviceModel : deviceUid;
        finalUid = TextUtils.isEmpty(finalUid) ? "device" : finalUid;
        finalUid = finalUid.replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
        // There is no random part, so the same face, version and device always map to one path:
        // "Star Sky", "1.0", a null uid and model "GT 3" give "Star_Sky_1.0_GT_3.hwt".
        return new File(dir, finalName + "_" + finalVersion + "_" + finalUid + ".hwt");
    }
}
