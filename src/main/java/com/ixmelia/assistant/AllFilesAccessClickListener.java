/*
 * Handles the buttons on the all-files access guide. Code 1 tries to open the system screen where
 * the user grants this app access to all files: first a screen scoped to this package, then the
 * general list, and a toast if both fail. Code 0 and any other code close the guide.
 */
package com.ixmelia.assistant;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

public final class AllFilesAccessClickListener implements View.OnClickListener {
    public final int action;
    public final AllFilesAccessGuideActivity activity;

    public AllFilesAccessClickListener(AllFilesAccessGuideActivity allFilesAccessGuideActivity, int i) {
        this.action = i;
        this.activity = allFilesAccessGuideActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        AllFilesAccessGuideActivity allFilesAccessGuideActivity = this.activity;
        switch (i) {
            case 0:
                allFilesAccessGuideActivity.finish();
                return;
            case 1:
                try {
                    Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                    // The data URI has the form package:<this app's package name>, which points
                    // the per-app settings screen at this app.
                    intent.setData(Uri.parse("package:" + allFilesAccessGuideActivity.getPackageName()));
                    allFilesAccessGuideActivity.startActivity(intent);
                    return;
                } catch (Exception unused) {
                    // Fall back to the general all-files access settings screen
                    try {
                        allFilesAccessGuideActivity.startActivity(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"));
                        return;
                    } catch (Exception unused2) {
                        // Reached only when both startActivity calls threw. The exceptions are
                        // swallowed, and a long toast asks the user to search for the setting by
                        // hand.
                        Toast.makeText(allFilesAccessGuideActivity, "无法打开权限设置，请按页面说明手动搜索“所有文件”", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            default:
                allFilesAccessGuideActivity.finish();
                return;
        }
    }
}
