/*
 * Dialog click handler that clears one of two on-disk caches for PackageCacheActivity, chosen by
 * kind: kind 0 deletes each stored install package file and its saved list, and any other kind
 * deletes the files under the agc_profiles directory and their saved item list. Each branch holds
 * the lock of the store it edits, shows the count in a toast after releasing that lock, then calls
 * refreshList so the screen rereads the emptied store.
 */
package com.ixmelia.assistant;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public final class ClearCacheListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final PackageCacheActivity activity;

    public ClearCacheListener(PackageCacheActivity packageCacheActivity, int i) {
        this.kind = i;
        this.activity = packageCacheActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                PackageCacheActivity packageCacheActivity = this.activity;
                // Locking on packageStore stops any other code synchronized on it from reading or
                // saving the package list between loading it and removing the packages key.
                synchronized (packageCacheActivity.packageStore) {
                    Iterator<LocalAppPackage> it = ((List<LocalAppPackage>) packageCacheActivity.packageStore.loadPackages()).iterator();
                    int i2 = 0;
                    while (it.hasNext()) {
                        DownloadManager.deleteStaleFile(it.next().getLocalFile(), null);
                        // The count rises for every listed package whether or not its file was
                        // actually deleted, so the toast reports entries cleared rather than files
                        // removed.
                        i2++;
                    }
                    packageCacheActivity.packageStore.prefs.edit().remove("packages").apply();
                    // The dialog button index parameter is reused to carry the count out of the
                    // synchronized block.
                    i = i2;
                }
                Toast.makeText(packageCacheActivity, "已清理 " + i + " 个安装包", Toast.LENGTH_SHORT).show();
                packageCacheActivity.refreshList();
                return;
            default:
                PackageCacheActivity packageCacheActivity2 = this.activity;
                synchronized (packageCacheActivity2.packageCache) {
                    File[] listFiles = new File(((Context) packageCacheActivity2.packageCache.context).getFilesDir(), "agc_profiles").listFiles();
                    int i3 = 0;
                    // listFiles returns null when the directory is missing or unreadable, so the
                    // count stays 0 in that case.
                    if (listFiles != null) {
                        for (File file : listFiles) {
                            // Subdirectories are skipped and only successful deletions count, so
                            // with three files of which one fails to delete the toast shows 2.
                            if (file.isFile() && file.delete()) {
                                i3++;
                            }
                        }
                    }
                    i = i3;
                    ((SharedPreferences) packageCacheActivity2.packageCache.prefs).edit().remove("items").apply();
                }
                Toast.makeText(packageCacheActivity2, "已清理 " + i + " 个证书", Toast.LENGTH_SHORT).show();
                packageCacheActivity2.refreshList();
                return;
        }
    }
}
