/*
 * Handles a file handed to the app through an intent's data URI and asks the user what to do with
 * it. It first works out a display name for the file: the content provider's display-name column
 * for content URIs, then the URI's last path segment, then a fixed default. That name goes into a
 * confirmation dialog. Its confirm and cancel buttons and the dialog's cancel event are each
 * handed to separate listener objects built with this activity, and the URI and name are kept in
 * public fields.
 */
package com.ixmelia.assistant;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

public class HapHandlerActivity extends androidx.appcompat.app.AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;

    public Uri dataUri;
    public String fileName;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Saved state is passed to the superclass only when canRestoreState returns true;
        // otherwise null is passed, so the activity is created as if it were new.
        super.onCreate(guard.ActivityGuard.canRestoreState(this) ? savedInstanceState : null);
        if (guard.ActivityGuard.redirectIfNeeded(this)) return;
        Intent intent = getIntent();
        // Without a data URI there is nothing to name or offer, so a short toast is shown and the
        // activity closes before any dialog is built.
        if (intent == null || intent.getData() == null) {
            Toast.makeText(this, "无法获取文件", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        dataUri = intent.getData();
        // 获取原始文件名
        if (dataUri != null) {
            // Only content URIs are queried for the display-name column. A failed query is printed
            // and ignored, so fileName stays null and the fallback below still runs.
            if ("content".equals(dataUri.getScheme())) {
                try (Cursor cursor = getContentResolver().query(dataUri, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int idx = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                        if (idx >= 0) {
                            fileName = cursor.getString(idx);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The path segment covers file URIs and providers without a display name; for example,
            // a file URI ending in /Download/demo.hap yields "demo.hap".
            if (fileName == null) {
                String lastSegment = dataUri.getLastPathSegment();
                if (lastSegment != null) {
                    fileName = lastSegment;
                }
            }
        }
        // An empty display name is treated the same as a missing one, so the dialog always shows a
        // non-empty name.
        if (fileName == null || fileName.isEmpty()) {
            fileName = "app.hap";
        }
        // 显示对话框
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("打开 HAP 文件");
        StringBuilder sb = new StringBuilder();
        sb.append("检测到 HAP 安装包：\n");
        sb.append(fileName);
        sb.append("\n\n是否移动到 haps 文件夹并打开调测助手进行安装？");
        builder.setMessage(sb.toString());
        // Both buttons share one listener class, and the second argument (0 or 1) tells the two
        // instances apart.
        builder.setPositiveButton("确定", new HapHandlerDialogListener(this, 0));
        builder.setNegativeButton("取消", new HapHandlerDialogListener(this, 1));
        builder.setOnCancelListener(new HapCancelListener(this));
        builder.show();
    }
}
